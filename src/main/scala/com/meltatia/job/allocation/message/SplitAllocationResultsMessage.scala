package com.meltatia.job.allocation.message
import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage
import com.meltatia.job.allocation.IpoAllocation

/**
 * @param allocations list of IPO allocations for this particular subset
 * @param groupId the group of which these reservation sets are part of
 */
case class SplitAllocationResultsMessage(allocations: List[IpoAllocation], groupId: String, pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {  
  def reliable: Boolean = true
  def camelEndPoint: String = "seda:split_allocation"
  /**
   * Always None: this message carries no org id, and its subsets are tied together by groupId.
   */
  def orgId: Option[String] = None
}
