/*
 * Message holding only org and pid, with no counts, sent to the handle_ipo_discard SEDA endpoint
 * under a generated id.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory

case class HandleIpoDiscardMessage(
    orgId: Option[String], pid: Option[String] = None, id: String = IdFactory.generateId()) extends OrgMessage {
  def reliable: Boolean = true
  def camelEndPoint: String = "seda:handle_ipo_discard"
}
