/*
 * Runs the offer-cancellation job for one organization. The JSON message is unmarshalled and its
 * orgId is passed to Job.ipo.handleOfferCancellation. No follow-up message is returned.
 */
package com.meltatia.queue.camel.consumer.cancellation

import com.meltatia.job.cancellation.message.HandleOfferCancellationMessage
import com.meltatia.model.enums.QProcessType
import com.meltatia.model.job.Job
import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.Jsonable

class HandleOfferCancellationEndPoint extends FailSafeJobEndPoint[HandleOfferCancellationMessage] {

  override def executeImpl(m: String): OrgMessage = {

    val message = unmarshallMessage(m)

    // orgId.get throws if the message has no orgId, but createMessage always sets one.
    Job.ipo.handleOfferCancellation(message.orgId.get)
    // Returns null because no response message follows, which matches unmarshallResponse also
    // yielding null.
    null
  }

  def unmarshallMessage(message: String): HandleOfferCancellationMessage = Jsonable.unmarshall[HandleOfferCancellationMessage](message).get

  def createMessage(pid: String, organizationId: String, json: String): HandleOfferCancellationMessage = HandleOfferCancellationMessage(Some(organizationId), Some(pid))
  def processType: QProcessType = QProcessType.offer_cancellation
  def parameterDependant: Boolean = false

  def unmarshallResponse(m: String): Null = null
}
