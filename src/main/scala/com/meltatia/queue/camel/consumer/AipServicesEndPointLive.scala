/*
 * Live bean for monthly buy creation: it logs the start with the current formatted time, runs
 * Services.createScheduledBuys, then logs completion; the message body is accepted but not read.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.util.logging.Logging
import com.meltatia.util.{Formatting, TimeSource}
import com.meltatia.model.services.Services
import org.apache.camel.Body

class AipServicesEndPointLive
    extends AipServicesEndPoint
    with Formatting
    with Logging
{
    def createMonthlyBuys(@Body message : String) {
        info(() => "create the scheduled buys for today, %s".format(date2formatter(TimeSource.newDateTime).toDateTimeString))
        Services.createScheduledBuys()
        info(() => "finished creating scheduled buys.  kicking off payment card processing service.")
    }
}
