package com.meltatia.queue.message

import com.meltatia.util.IdFactory

/**
 * Delivered through Camel's in-process direct endpoint and marked unreliable, so echoes are never
 * recovered.
 */
case class Echo(pid: Option[String] = None, id: String = IdFactory.generateId()) extends MDMessage {
  /**
    * Whether a message pertains to a "reliable" queue, or a transient fast-only queue.
    *
    * @return boolean of whether or not the message should be recovered
    */
  override def reliable: Boolean = false

  /**
    * Returns the fully formed Camel end point where this Message data type is handled.
    *
    * @return the camel route
    */
  override def camelEndPoint: String = "direct:echo"
}
