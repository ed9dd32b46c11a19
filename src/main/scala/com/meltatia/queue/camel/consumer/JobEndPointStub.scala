package com.meltatia.queue.camel.consumer

import org.apache.camel.{Body}

/**
 * Stub end point that only logs an error when run.
 */

class JobEndPointStub extends JobEndPoint {
  /**
   * Only logs, though run still records the activity's start and end.
   */
  protected def execute(@Body message:String): Any = {
    error( () => "You probably got this in error.  Did you mean to run this in the Admin app?")
  }
}
