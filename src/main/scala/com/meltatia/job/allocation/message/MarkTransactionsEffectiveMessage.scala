/*
 * Carries a trade info id and an effective time, given as a string, for an optional org to a SEDA
 * Camel queue, flagged not reliable.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory

case class MarkTransactionsEffectiveMessage(
  tradeInfoId: String,
  orgId: Option[String],
  effectiveTime: String,
  pid: Option[String] = None,
  id: String = IdFactory.generateId
) extends OrgMessage {
  def reliable = false

  def camelEndPoint = "seda:mark_transactions_effective"

}
