/*
 * Carries a trade info id and its IPO allocations to the seda:allocate Camel endpoint.
 */
package com.meltatia.job.allocation.message
import com.meltatia.job.allocation.IpoAllocation
import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage

/**
 * Each instance built without an id draws a fresh one from IdFactory, but copy keeps the existing
 * id.
 */
case class AllocateMessage(tradeInfoId: String, allocations: List[IpoAllocation], orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {
  def reliable = true
  def camelEndPoint: String = "seda:allocate"
}
