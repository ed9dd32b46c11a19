/*
 * Requires implementing classes to supply a single core services route builder.
 */
package com.meltatia.queue.camel.routes

import com.meltatia.queue.camel.CamelRoutes
import org.apache.camel.builder.RouteBuilder

trait CamelCoreServicesRoutes extends CamelRoutes {
  val coreServicesRoutes : RouteBuilder
}
