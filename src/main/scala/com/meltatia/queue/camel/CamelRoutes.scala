/*
 * Declares a single hook through which route definitions get registered.
 */
package com.meltatia.queue.camel

import org.apache.camel.builder.RouteBuilder

trait CamelRoutes{
    def addRoutes(builder: RouteBuilder)
}
