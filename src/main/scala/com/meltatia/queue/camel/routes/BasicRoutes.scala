/*
 * Requires implementing classes to supply echo and logging route builders.
 */
package com.meltatia.queue.camel.routes

import com.meltatia.queue.camel.CamelRoutes
import org.apache.camel.builder.RouteBuilder

trait BasicRoutes extends CamelRoutes {
  val echoService: RouteBuilder
  val loggingService: RouteBuilder
}
