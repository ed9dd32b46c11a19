/*
 * Wraps another queue and passes request and enqueue through to it unchanged.
 */
package com.meltatia.queue

import com.meltatia.queue.message.MDMessage
import org.joda.time.DateTime

case class ReliableMessageQueue(val target: MessageQueue) extends MessageQueue {
  def request[T](message: MDMessage): T = target.request(message)
  def enqueue(message: MDMessage, scheduledAt: Option[DateTime]) {
    target.enqueue(message, scheduledAt)
  }
}
