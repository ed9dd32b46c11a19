package com.meltatia.queue.camel.consumer.allocation.ipo

import com.meltatia.util.Jsonable
import com.meltatia.model.enums.QProcessType
import com.meltatia.queue.camel.consumer.FailSafeJobEndPoint
import com.meltatia.job.allocation.message.HandleIpoOptOutResultsMessage
import com.meltatia.job.allocation.message.IpoDiscardFrozenUsersMessage
import com.meltatia.model.job.Job

/**
  * This job will remove the payment reservation for all allocations
  * if the user is currently frozen.
  */
class IpoDiscardFrozenUsersEndPoint extends FailSafeJobEndPoint[IpoDiscardFrozenUsersMessage] {

  /**
   * Both .get calls throw if the JSON does not parse or orgId is None. Example: incoming active
   * 10, passive 4, 3 discards gives active 13, passive 4.
   */
  def executeImpl(m: String): HandleIpoOptOutResultsMessage = {
    val message = unmarshallMessage(m)

    info("ipo-discard-frozen-users: received %s".format(message.toString))

    // Pass the orgId (should always be defined) on to filter the users
    // and discard their corresponding reservation
    val count = Job.ipo.discardReservationsForFrozenUsers(message.orgId.get)

    info("ipo-discard-frozen-users: processed %d ipo discards".format(count))
    info("ipo-discard-frozen-users: finished")

    // Ultimately, we pass this back to the Results Handler that tallies how many allocations have been
    // discarded.  We count 'count' as part of the active users.
    HandleIpoOptOutResultsMessage(counts=OptOutCounts(active=message.counts.active + count, passive=message.counts.passive), pid=message.pid)
  }
  
  /**
   * The json is read only to carry its counts forward; orgId and pid come from the arguments, not
   * from the parsed message.
   */
  def createMessage(pid: String, organizationId: String, json: String) : IpoDiscardFrozenUsersMessage = {
    val msg = unmarshallMessage(json) // Consume the previous (split) message counts
    IpoDiscardFrozenUsersMessage(msg.counts, Some(organizationId), Some(pid)) // And create a new message
  }

  def processType: QProcessType = QProcessType.handle_withdrawals
  /**
   * Throws if the response JSON does not parse as HandleIpoOptOutResultsMessage.
   */
  def unmarshallResponse(m: String): HandleIpoOptOutResultsMessage = Jsonable.unmarshall[HandleIpoOptOutResultsMessage](m).get
  def parameterDependant: Boolean = true 

  override def unmarshallMessage(message: String): IpoDiscardFrozenUsersMessage = Jsonable.unmarshall[IpoDiscardFrozenUsersMessage](message).get
}
