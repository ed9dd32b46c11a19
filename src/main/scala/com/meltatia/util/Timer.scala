package com.meltatia.util

import com.meltatia.util.logging.Logging
import net.liftweb.util.TimeHelpers._

/**
 * Provides simple utility to time operations to make sure they are within range.
 */
object Timer extends Logging with Timer

/**
 * Provides simple utility to time operations to make sure they are within range.
 */
trait Timer {
  // Anything mixing in Timer must also mix in Logging; the Timer object does.
  this : Logging =>

  /**
   *
   * Allows a caller to provide an operation (i.e. block of code), an expected maximum time threshold, and it runs
   * the operation for the specified number of iterations.  When completed, it compares the time spent to the
   * maximum threshold to make sure the operation completed within the allowed time.  When the operation completes
   * outside of the allowed time, an assertion is thrown.
   *
   * The purpose is to provide a utility that can help identify code changes that impact performance. As it involves
   * time, it should not be used where timing is critical, such as trading systems. It is more toward identifying logic
   * in web pages that are O(n^2) vs. O(n).
   *
   * This method can easily be used in unit tests. An example is shown below where we want to test the operation of
   * our code that merges strings into a web page.
   *
   * <code>
   *   package org.apache.util
   *
   *   import org.specs2.mutable.Specification
   *
   *   class MergeSpecs extends Specification {
   *
   *     private def merge(string :String) :String = {
   *       val sb = new StringBuilder(string.size * 120 / 100)
   *       "This is a sample %s taken from %s".format(string, "http://www.apache.org")
   *       return sb.toString
   *     }
   *
   *     "Data merge" should {
   *
   *       "for mergeTest" in {
   *         val timeout = 1 millisecond
   *         val iterations = 10000
   *         Timer.time(iterations, timeout) {
   *           merge("Apache is a registered trademark of the Apache Software Foundation")
   *         }
   *       }
   *     }
   *   }
   *
   * </code>
   *
   * @param iterations The number of iterations the operations should be performed.
   * @param timeout The maximum amount of time the operation should take for all iterations.
   * @param f The function to be evaluated in the time test.
   */
  def time(iterations: Long, timeout: Long = 5.seconds)(f: => Any) {
    val started = TimeSource.currentTimeMillis
    // Runs f once per iteration; zero or negative iterations run nothing, and the per-iteration
    // figure then divides by zero.
    for (n <- 1L to iterations) {
      f
    }
    val elapsed = TimeSource.currentTimeMillis - started
    // The timeout covers all iterations together, in milliseconds, and the check is strict. For
    // example, 10000 iterations taking 500 ms report 0.05ms per iteration. A failure raises an
    // AssertionError, and Scala assertions disappear when compiled with assertions disabled.
    assert(elapsed < timeout,
      "expected test to complete in < %dms.  %d iterations.  elapsed: %dms.  %.2fms per.".
      format(timeout, iterations, elapsed, ((elapsed.toDouble / iterations.toDouble))))
  }
}
