/*
 * Declares three payment operations that each take the message body; only chargePaymentCard
 * returns a result, a Boolean.
 */
package com.meltatia.queue.camel.consumer

import org.apache.camel.{Body}
import com.meltatia.util.logging.Logging

trait PaymentServicesEndPoint extends Logging {
  def processCreditCards(@Body contents: String)
  def settleCreditCards(@Body contents: String)
  def chargePaymentCard(@Body contents: String): Boolean
}
