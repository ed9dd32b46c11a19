/*
 * Records enqueued messages in a list instead of sending them, so they can be read back by runtime
 * class, replayed elsewhere or dropped with clear.
 */
package com.meltatia.queue

import com.meltatia.queue.message.MDMessage
import org.joda.time.DateTime

class CapturingMessageQueue extends MessageQueue {
  var messages: List[MDMessage] = Nil

  def request[T](message: MDMessage): T = throw new UnsupportedOperationException("need to think through how this class would return messages of the correct type")
  def enqueue(message: MDMessage, scheduledAt: Option[DateTime]) {
    // Appending keeps the messages in enqueue order, which captureAndDefer relies on when it
    // replays them; scheduledAt is not kept.
    messages = messages ::: List(message)
  }

  def findAllMessagesOfType[T](implicit mf: Manifest[T]): List[T] = {
    // Matches on the erased runtime class, so type arguments of T are not checked.
    messages.filter(mf.erasure.isInstance(_)).asInstanceOf[List[T]]
  }

  def clear() {
    messages = Nil
  }
}
