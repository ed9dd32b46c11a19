/*
 * A reliable OrgMessage with no payload beyond optional org, pid and id, routed to the seda
 * handle_offer_cancellation endpoint.
 */
package com.meltatia.job.cancellation.message

import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage

case class HandleOfferCancellationMessage(
                                orgId: Option[String], pid:Option[String] = None, id:String = IdFactory.generateId) extends OrgMessage {
  def reliable = true
  def camelEndPoint = "seda:handle_offer_cancellation"
}
