package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory

/**
 * A message that names its own camel endpoint and carries an optional JSON payload
 */

case class MultiStepMessage(
  camelEndPoint: String,
  orgId: Option[String],
  pid: Option[String] = None,
  jsonMessage: String = null,
  id: String = IdFactory.generateId
) extends OrgMessage {
  /**
   * Reported as reliable whatever endpoint the caller supplies, unlike
   * MarkTransactionsEffectiveMessage.
   */
  def reliable = true
}
