/*
 * A message handler: accept decides whether it takes a message, and processMessage returns
 * follow-up messages.
 */
package com.meltatia.queue

import com.meltatia.queue.message.MDMessage

trait Worker {
  /**
   * Defaults to the runtime class's simple name.
   */
  def name: String = getClass.getSimpleName

  def accept(message: MDMessage): Boolean

  def processMessage(message: MDMessage): List[MDMessage]
}
