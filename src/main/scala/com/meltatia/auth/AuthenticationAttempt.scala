/*
 * Records one login attempt's time, username, outcome and optional remote address, and renders it
 * as a readable sentence.
 */
package com.meltatia.auth

import com.meltatia.util.Formatting
import org.joda.time.DateTime

case class AuthenticationAttempt(
  when: DateTime,
  username: String,
  successful: Boolean,
  remoteAddress: Option[String] = None) extends Formatting
{
  /**
   * A missing remote address prints as "(unknown ip)".
   */
  override def toString() =
    "%s - %s attempt to login as %s from %s".format(when.toDateTimeString,
      if (successful) "Successful" else "Failed",username,
      remoteAddress.getOrElse("(unknown ip)"))
}
