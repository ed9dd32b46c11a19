/*
 * Audit message routed by Camel to the "seda:audit" endpoint and flagged reliable. Each event gets
 * a fresh IdFactory id unless one is passed, and pid carries the session tracking id.
 */
package com.meltatia.action.interceptor

import com.meltatia.queue.message.MDMessage
import com.meltatia.util.IdFactory

case class AuditableEvent(userId: Option[String],
                          offerId: Option[String],
                          category: String,
                          subcategory: String = "",
                          description: String = "",
                          params: List[String] = List.empty[String],
                          result: Option[String] = None,
                          id: String = IdFactory.generateId(),
                          pid: Option[String] = None) extends MDMessage {

  def camelEndPoint: String = "seda:audit"
  def reliable: Boolean = true
}
