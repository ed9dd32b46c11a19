/*
 * An unreliable queue message for the no_op endpoint, with a generated id by default.
 */
package com.meltatia.queue.message

import com.meltatia.util.IdFactory

/**
 * A no op message
 *
 */
case class NoOp(pid:Option[String] = None, id:String = IdFactory.generateId) extends MDMessage {
  def reliable = false
  def camelEndPoint: String = "activemq:queue:no_op"
}
