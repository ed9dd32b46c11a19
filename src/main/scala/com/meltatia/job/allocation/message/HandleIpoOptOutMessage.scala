/*
 * Reliable message carrying an optional organisation id, routed to an in-memory SEDA Camel
 * endpoint instead of a broker queue.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory

case class HandleIpoOptOutMessage(orgId: Option[String], override val pid: Option[String] = None, override val id: String = IdFactory.generateId) extends OrgMessage {
  override def reliable = true
  override def camelEndPoint = "seda:handle_ipo_opt_out"
}
