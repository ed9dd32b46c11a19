package com.meltatia.auth

import com.meltatia.util.logging.Logging
import com.meltatia.util.IdFactory

/**
 * The user session factory is an abstract SessionFactory that logs a user in from
 * username and password credentials.
 */
abstract class UserSessionFactory extends SessionFactory with Logging with IdFactory {
  /**
   * In this case, credentials must be username and password.
   */
  def login( username:        String
           , password:        String
           , remoteAddress:   String):Option[SessionAndId]

  /**
   * Get a session given the credentials.
   *
   * @param credentials have to be UsernameAndPasswordCredentials or an exception is thrown.
   */
  override def login( credentials : Credentials):Option[SessionAndId] = {
    credentials match {
      case uAndP : UsernameAndPasswordCredentials => {
        login(uAndP.username,uAndP.password,uAndP.remoteAddress)
      }
      // Other credential types are logged and thrown, not returned as None, so callers cannot
      // mistake them for a failed login.
      case _ => {
        val gripe = "unknown type of credentials, %s".format(credentials.getClass().getCanonicalName())
        warn(gripe)
        throw new RuntimeException(gripe)
      }
    }
  }
}
