/*
 * Requires implementing classes to supply the payment services route builder.
 */
package com.meltatia.queue.camel.routes

import com.meltatia.queue.camel.CamelRoutes
import org.apache.camel.builder.RouteBuilder

trait PaymentServicesRoutes extends CamelRoutes {
  val paymentServices: RouteBuilder
}
