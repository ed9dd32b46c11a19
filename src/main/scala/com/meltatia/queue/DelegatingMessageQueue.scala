/*
 * Forwards queue calls to whatever Overridable.target resolves to, so one thread can swap the
 * queue for the length of a block while other threads keep using original.
 */
package com.meltatia.queue

import com.meltatia.queue.message.MDMessage
import org.joda.time.DateTime

abstract class DelegatingMessageQueue extends MessageQueue with Overridable[MessageQueue] {
  def request[T](message: MDMessage): T = target.request(message)
  def enqueue(message: MDMessage, scheduledAt: Option[DateTime]) {
    target.enqueue(message, scheduledAt)
  }
}

// Uses the original target unless a per-thread override is active.
trait Overridable[A <: AnyRef] {
  private[this] val temporary = new ThreadLocal[A]
  def original: A
  /**
   * A null slot means no override is active on this thread.
   */
  def target: A = if (temporary.get eq null) original else temporary.get
  def withOverride[R](tempTarget: A)(f: => R): R = {
    val previous = temporary.get
    temporary.set(tempTarget)
    // Restoring the previous value instead of clearing it lets overrides nest, and the finally
    // restores it even if f throws.
    try f
    finally temporary.set(previous)
  }
}
