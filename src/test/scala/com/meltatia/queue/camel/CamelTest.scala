package com.meltatia.queue.camel

import org.junit.Test
import org.junit.Assert._
import com.meltatia.queue.message.Echo

/** Messages sent through Camel's routes reach the consumer beans of esb.xml. */
class CamelTest {

  @Test def echoRouteRepliesThroughBasicServices() {
    val echo = Echo()
    val reply: String = Camel.request[String](echo)
    assertEquals("received - " + echo.toJson, reply)
  }
}
