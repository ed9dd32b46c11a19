/*
 * Message with the same counts, org and pid fields as the frozen-users message and its own
 * generated id, addressed to seda:no_such_message.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory
import com.meltatia.queue.camel.consumer.allocation.ipo.OptOutCounts

case class HandleFollowOnDiscardResultsMessage(counts: OptOutCounts, orgId: Option[String], pid: Option[String] = None,
    id: String = IdFactory.generateId()) extends OrgMessage {
  def camelEndPoint: String = "seda:no_such_message"
  def reliable: Boolean = true
}
