/*
 * Records each authentication attempt by sending one info message through Logging, worded by the
 * attempt's outcome.
 */
package com.meltatia.auth

import com.meltatia.util.logging.Logging
import com.meltatia.util.Formatting

class DefaultAuthenticationLog extends AuthenticationLog with Logging with Formatting {
  def storeAuthenticationAttempt(attempt: AuthenticationAttempt) {
    // Both branches produce the same layout; only the leading word differs.
    if (attempt.successful) {
      // A missing remote address prints as "?".
      info("Successful login attempt by %s (%s) on %s".format(attempt.username,
        attempt.remoteAddress.getOrElse("?"), attempt.when.toDateTimeString))
    } else {
      info("Failed login attempt by %s (%s) on %s".format(attempt.username,
        attempt.remoteAddress.getOrElse("?"), attempt.when.toDateTimeString))
    }
  }
}
