/*
 * Single-method contract for recording each authentication attempt somewhere.
 */
package com.meltatia.auth

trait AuthenticationLog {
  def storeAuthenticationAttempt(attempt: AuthenticationAttempt)
}
