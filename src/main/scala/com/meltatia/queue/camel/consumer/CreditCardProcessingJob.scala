/*
 * Job endpoint that ignores its message body and runs the shared payment card processing between a
 * start log line and a finish log line.
 */
package com.meltatia.queue.camel.consumer

import org.apache.camel.Body

class CreditCardProcessingJob extends JobEndPoint {

  protected def execute(@Body message: String): Any = {
    import com.meltatia.model.services.Services
    info("CreditCardProcessingService started")
    Services.processCreditCards()
    info("CreditCardProcessingService finished")
  }
}
