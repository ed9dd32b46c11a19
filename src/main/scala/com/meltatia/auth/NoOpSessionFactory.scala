/*
 * Issues a session for any username-and-password credentials without checking the password, after
 * a 5 ms pause, and returns None with a warning for any other credential type.
 */
package com.meltatia.auth

import com.meltatia.config.CoreConfig
import com.meltatia.persistence.Id
import com.meltatia.util.IdFactory
import com.meltatia.util.logging.Logging

class NoOpSessionFactory extends SessionFactory with IdFactory with Logging {
  val defaultPath = "%s/".format(CoreConfig.siteCsop)
  var capture = false
  def login(credential: Credentials): Option[SessionAndId] = {
    Thread.sleep(5)
    credential match {
      case UsernameAndPasswordCredentials(u,p,r) => {
        val sessionId: Id[Session] = generateId
        // The session gets its own generated id, separate from sessionId.
        val session = Session(generateId, "First", u, "", r)
        Some(new SessionAndId(sessionId, session))        
      }
      case n: AnyRef => {
        warn("unsupported credential type, %s".format(n.getClass().getCanonicalName()))
        None
      }
      // Only null reaches this case, because a type pattern never matches null.
      case _ => None
    }
  }

  def defaultLoginPath(session: Session): String = defaultPath
}
