/*
 * Handles the opt-out step of an IPO withdrawal run for one organization. Active opt-outs are
 * processed first, then passive ones, and each call returns a count. Both counts are packed into
 * an OptOutCounts, logged, and sent on inside an IpoDiscardFrozenUsersMessage with the unchanged
 * orgId and pid. unmarshallResponse reads that outgoing message type.
 */
package com.meltatia.queue.camel.consumer.allocation.ipo

import com.meltatia.queue.camel.consumer.{FailSafeJobEndPoint}
import com.meltatia.model.enums.QProcessType
import com.meltatia.util.Jsonable
import com.meltatia.job.allocation.message.{IpoDiscardFrozenUsersMessage, HandleIpoOptOutMessage}
import com.meltatia.queue.message.OrgMessage
import com.meltatia.model.job.Job

/**
 * @input HandleIpoOptOutMessage
 * @output IpoDiscardFrozenUsersMessage
 */
class HandleIpoOptOutEndPoint extends FailSafeJobEndPoint[HandleIpoOptOutMessage] {

  override def executeImpl(m: String): OrgMessage = {
    val message = unmarshallMessage(m)
    info("handle-ipo-opt-out: received %s".format(message.toString))

    // process active opt-outs
    val activeCount = Job.ipo.handleAllActiveIpoOptOuts(message.orgId.get)

    // process passive opt-outs
    val passiveCount = Job.ipo.handleAllPassiveIpoOptOuts(message.orgId.get)

    // For example, 3 active and 5 passive opt-outs give OptOutCounts(3, 5), which the next step
    // receives together with the organization and process ids.
    val counts = OptOutCounts(active = activeCount, passive = passiveCount)
    info("handle-ipo-opt-out: processed %d active ipo opt-outs".format(counts.active))
    info("handle-ipo-opt-out: processed %d passive ipo opt-outs".format(counts.passive))

    info("handle-ipo-opt-out: finished")

    new IpoDiscardFrozenUsersMessage(counts, message.orgId, message.pid)
  }

  def parameterDependant: Boolean = false

  def processType = QProcessType.handle_withdrawals

  def createMessage(pid: String, organizationId: String, json: String): HandleIpoOptOutMessage = {
    new HandleIpoOptOutMessage(Some(organizationId), Some(pid))
  }

  def unmarshallMessage(message: String) = Jsonable.unmarshall[HandleIpoOptOutMessage](message).get

  def unmarshallResponse(m: String) = Jsonable.unmarshall[IpoDiscardFrozenUsersMessage](m).get

}
