/*
 * Carries a trade info id to the seda:finalize_trade_info Camel endpoint.
 */
package com.meltatia.job.allocation.message
import com.meltatia.util.IdFactory
import com.meltatia.queue.message.OrgMessage

case class FinalizeTradeInfoMessage(tradeInfoId: String, orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {
  /**
   * Returns false, whereas the allocate and final-step messages return true.
   */
  def reliable = false
  def camelEndPoint: String = "seda:finalize_trade_info"
}
