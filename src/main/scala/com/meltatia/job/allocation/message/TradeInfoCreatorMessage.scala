/*
 * Wraps a list of IpoAllocation values for an optional org as a reliable OrgMessage routed to the
 * seda trade_info_creator endpoint.
 */
package com.meltatia.job.allocation.message

import com.meltatia.job.allocation.IpoAllocation
import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage

/**
 * Scala evaluates the id default on each construction, so every instance built without an explicit
 * id gets its own IdFactory id.
 */
case class TradeInfoCreatorMessage(
                                allocations: List[IpoAllocation],
                                orgId: Option[String],
                                pid: Option[String] = None,
                                id: String = IdFactory.generateId) extends OrgMessage {

  def reliable = true

  def camelEndPoint = "seda:trade_info_creator"
}
