/*
 * Reliable message carrying opt-out counts, addressed to a SEDA endpoint named no_such_message.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory
import com.meltatia.queue.camel.consumer.allocation.ipo.OptOutCounts

case class HandleIpoOptOutResultsMessage(counts: OptOutCounts, override val pid: Option[String] = None, override val id: String = IdFactory.generateId) extends OrgMessage {
  override def reliable = true
  override def camelEndPoint = "seda:no_such_message"
  /**
   * orgId is fixed to None, so this message never carries an organisation id even though it
   * extends OrgMessage.
   */
  override def orgId: Option[String] = None
}
