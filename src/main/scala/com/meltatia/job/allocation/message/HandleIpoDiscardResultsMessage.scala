/*
 * Reliable message carrying a count, routed by Camel to an ActiveMQ queue.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.MDMessage
import com.meltatia.util.IdFactory

/**
 * The id default runs on each construction, so every new instance gets a fresh id.
 */
case class HandleIpoDiscardResultsMessage(count: Int, override val pid: Option[String] = None, override val id: String = IdFactory.generateId) extends MDMessage {
  override def reliable = true
  override def camelEndPoint = "activemq:queue:handle_ipo_discard_results"
}
