/*
 * Declares the bean contract for creating monthly buys from a message body.
 */
package com.meltatia.queue.camel.consumer

import org.apache.camel.Body

trait AipServicesEndPoint {
    def createMonthlyBuys(@Body message : String)
}
