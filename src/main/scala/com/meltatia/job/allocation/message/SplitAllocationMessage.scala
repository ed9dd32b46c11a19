/*
 * Carries a list of reservation amounts for an optional org to Camel's SEDA split_allocation
 * endpoint, flagged reliable.
 */
package com.meltatia.job.allocation.message
import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage
import com.meltatia.job.allocation.ReservationAmount

case class SplitAllocationMessage(numberOfReservationsByAmount: List[ReservationAmount], orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {  
  def reliable: Boolean = true
  /**
   * SplitAllocationResultsMessage names this same endpoint, so both message types share one queue.
   */
  def camelEndPoint: String = "seda:split_allocation"
}
