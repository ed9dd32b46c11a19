/*
 * Declares the contract for managing sessions by id behind an authentication cookie. It also
 * provides a global instance that extends DelegatingSessionMaster and holds one default manager.
 */
package com.meltatia.auth

import com.meltatia.util.logging.Logging

trait SessionMaster extends Logging {
  def defaultLoginPath(session: Session) : String

  /** Return the name of the authentication cookie */
  def authCookie: String

  def setAuthCookie(key: String)

  def login(credentials: com.meltatia.auth.Credentials): Option[com.meltatia.auth.SessionAndId]

  def setExpiration(expiration: Int)

  def setSessionFactory(sessionFactory: SessionFactory)

  def logout(sessionId: String)

  def lookup(sessionId: String): Option[Session]

  def bind(session: com.meltatia.auth.Session): com.meltatia.auth.SessionAndId
  def authenticationLog: com.meltatia.auth.AuthenticationLog
  def toKey(key: String): String
  def defaultSessionTimeout: Int
}

object SessionMaster extends DelegatingSessionMaster {
  /**
   * Created once, when SessionMaster is first accessed.
   */
  private val defaultSessionMaster = DefaultSessionMaster.getNewDefaultSessionMaster

  /**
   * Returns that single default manager every time it is called.
   */
  def original: SessionMaster = defaultSessionMaster
}
