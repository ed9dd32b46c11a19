/*
 * Requires implementing classes to supply the audit service route builder.
 */
package com.meltatia.queue.camel.routes

import com.meltatia.queue.camel.CamelRoutes
import org.apache.camel.builder.RouteBuilder

trait AuditRoutes extends CamelRoutes {
  val auditService: RouteBuilder
}
