/*
 * Endpoint variant that does no payment work: each method only logs an error saying the live
 * service must be run from a job server or an admin server.
 */
package com.meltatia.queue.camel.consumer

import org.apache.camel.Body

class PaymentServicesEndPointStub extends PaymentServicesEndPoint {
  def processCreditCards(request: String) : Unit = 
    error("You called the PaymentServicesEndPoint STUB!  If you meant to call the live service, you need to have run this from a job server or an admin server.")

  def settleCreditCards(contents: String) : Unit = 
    error("You called the PaymentServicesEndPoint STUB!  If you meant to call the live service, you need to have run this from a job server or an admin server.")

  /**
   * Returns false so the caller sees that the charge was not made.
   */
  def chargePaymentCard(@Body request:String):Boolean = {
    error("You called the PaymentServicesEndPoint STUB!  If you meant to call the live service, you need to have run this from a job server or an admin server.")
    false
  }
}
