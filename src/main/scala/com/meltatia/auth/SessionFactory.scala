/*
 * Turns credentials into an optional session with its id, and picks where a session lands after
 * login.
 */
package com.meltatia.auth

trait SessionFactory {
  def login(credential: com.meltatia.auth.Credentials): Option[com.meltatia.auth.SessionAndId]
  def defaultLoginPath(session: com.meltatia.auth.Session): String
}

object SessionFactory {
}
