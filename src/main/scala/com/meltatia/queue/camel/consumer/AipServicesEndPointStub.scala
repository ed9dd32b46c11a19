/*
 * Implementation that creates no buys and only logs an error telling the caller to run from a job
 * or admin server.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.util.logging.Logging
import org.apache.camel.Body

class AipServicesEndPointStub
    extends AipServicesEndPoint
    with Logging
{
    def createMonthlyBuys(@Body message : String) {
        error(() => "You called the AipServicesEndPointStub STUB!  If you meant to call the live service, you need to have run this from a job server or an admin server.")
    }
}
