/*
 * Job endpoint that ignores its message body, logs the current date and time, asks the shared
 * services object to create the scheduled buys, then logs completion.
 */
package com.meltatia.queue.camel.consumer

import org.apache.camel.Body
import com.meltatia.util.TimeSource

// --- Job EndPoints --- //

class CreateMonthlyBuysJob extends JobEndPoint {

  protected def execute(@Body message: String): Any = {
    import com.meltatia.model.services.Services
    info("create the scheduled buys for today, %s" format TimeSource.newDateTime.toDateTimeString)
    Services.createScheduledBuys()
    info ("finished creating scheduled buys.  kicking off payment card processing service.")
  }
}
