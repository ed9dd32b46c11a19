/*
 * The companion object routes calls to AkkaMessageQueue unless a per-thread override is active,
 * and captureAndDefer buffers the messages sent inside a block and sends them afterwards.
 */
package com.meltatia.queue

import com.meltatia.queue.message.MDMessage
import akka.AkkaMessageQueue
import org.joda.time.DateTime

trait MessageQueue {
  def request[T](message: MDMessage): T
  def enqueue(message: MDMessage, scheduledAt: Option[DateTime] = None)
  def enqueueAll(messages: Seq[MDMessage], scheduledAt: Option[DateTime] = None) {
    messages foreach {
      enqueue(_, scheduledAt)
    }
  }
}

object MessageQueue extends DelegatingMessageQueue {
  def original: MessageQueue = AkkaMessageQueue
  def captureAndDefer[T](f: => T): T = {
    val q = new CapturingMessageQueue()
    // Only enqueues made on this thread while f runs are captured.
    val result = withOverride(q) {
      f
    }
    // Runs after the override is restored, so messages reach the outer target in their original
    // order; if f throws, the captured messages are discarded.
    enqueueAll(q.messages)
    result
  }
}
