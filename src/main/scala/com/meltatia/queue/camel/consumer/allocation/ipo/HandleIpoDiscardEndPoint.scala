/*
 * Handles the discard step of an IPO withdrawal run. For the message's organization it discards
 * the reservations not ready for allocation and logs how many there were. It then passes on a
 * HandleIpoOptOutMessage with the same orgId and pid, so the opt-out step follows.
 */
package com.meltatia.queue.camel.consumer.allocation.ipo

import com.meltatia.queue.camel.consumer.{FailSafeJobEndPoint}
import com.meltatia.model.enums.QProcessType
import com.meltatia.util.Jsonable
import com.meltatia.job.allocation.message.{HandleIpoOptOutMessage, HandleIpoDiscardMessage}
import com.meltatia.queue.message.OrgMessage
import com.meltatia.model.job.Job

/**
 * @input HandleIpoDiscardMessage
 * @output HandleIpoOptOutMessage
 */
class HandleIpoDiscardEndPoint extends FailSafeJobEndPoint[HandleIpoDiscardMessage] {

  override def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)
    info("handle-ipo-discard: received %s".format(message.toString))

    // handle all the discards
    val count = Job.ipo.discardReservationsNotReadyForAllocation(message.orgId.get)

    info("handle-ipo-discard: processed %d ipo discards".format(count))

    info("handle-ipo-discard: finished")

    // The returned message chains this step to HandleIpoOptOutEndPoint, copying orgId and pid
    // unchanged from the input.
    HandleIpoOptOutMessage(message.orgId, message.pid)
  }

  def unmarshallMessage(message: String) = Jsonable.unmarshall[HandleIpoDiscardMessage](message).get

  def unmarshallResponse(m: String) = Jsonable.unmarshall[HandleIpoOptOutMessage](m).get

  def parameterDependant: Boolean = false

  def processType = QProcessType.handle_withdrawals

  def createMessage(pid: String, organizationId: String, json: String): HandleIpoDiscardMessage = {
    HandleIpoDiscardMessage(Some(organizationId), Some(pid))
  }
}
