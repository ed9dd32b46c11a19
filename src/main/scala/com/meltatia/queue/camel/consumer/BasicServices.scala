/*
 * Camel bean endpoints that take the message body as text: echo returns it with a "received"
 * prefix, and each other method writes it to this class's logger at the named level.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.util.logging.Logging

import org.apache.camel.Body

class BasicServices extends Logging {
  def echo(@Body message: String): String = {
    "received - %s".format(message)
  }

  def log_info(@Body message: String) {
    info(message)
  }
  def log_warn(@Body message: String) {
    warn(message)
  }
  def log_error(@Body message: String) {
    error(message)
  }
  def log_debug(@Body message: String) {
    debug(message)
  }
}
