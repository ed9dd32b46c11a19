/*
 * Authenticates normal users by email and password. The email is normalized first. The in-memory
 * login cache is tried, and the record fetched in a read-only Hibernate transaction is used as a
 * fallback. Both lookups go through handleLogin, which yields a session only for a record that is
 * present, enabled and has a valid password. A successful session is paired with a freshly
 * generated id.
 */
package com.meltatia.auth

import com.meltatia.cache.{ LoginCache, CachedLogins }
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.user.NormalUser
import com.meltatia.persistence.Id
import com.meltatia.util.{ IdFactory, StringHelpers }
import com.meltatia.util.logging.Logging

class NormalUserSessionFactory extends UserSessionFactory with Logging with IdFactory with StringHelpers {
  def cachedLogins = CachedLogins

  def handleLogin(cacheOption: Option[LoginCache], password: String, remoteAddress: String): Option[Session] = {
    if (cacheOption.isDefined) {
      val loginCache = cacheOption.get
      // The disabled check comes before the password check, so a disabled user is rejected and
      // logged even with the correct password.
      if (loginCache.disabled) {
        error("Disabled user trying to log in!  User id: %s".format(loginCache.userId))
        None
      } else if (loginCache.isPasswordValid(password)) {
        Some(loginCache.toSession(remoteAddress))
      } else {
        None
      }
    } else {
      None
    }
  }

  def loginViaCache(email: String, password: String, remoteAddress: String): Option[Session] = {
    val cachedLogin: Option[LoginCache] = cachedLogins.find(email)
    handleLogin(cachedLogin, password, remoteAddress)
  }

  def loginViaDatabase(email: String, password: String, remoteAddress: String): Option[Session] = {
    val cachedLogin: Option[LoginCache] = Hibernate.txReadOnly{NormalUser.fetchLoginCache(email)}
    
    handleLogin(cachedLogin, password, remoteAddress)
  }

  def login(email: String, password: String, remoteAddress: String): Option[SessionAndId] = {
    val emailToUse: String = normalizeString(email)

    var session: Option[Session] = loginViaCache(emailToUse, password, remoteAddress)

    // The database is queried both when the cache has no entry and when the cached entry rejects
    // the login, because each case gives None.
    if (!session.isDefined)
      session = loginViaDatabase(emailToUse, password, remoteAddress)

    // A failed login stays None, and no id is generated for it.
    session.map(new SessionAndId(generateId, _))
  }

  // Fixed landing page for normal users
  def defaultLoginPath(session: Session): String = "/CSOP/accounts/index.html"
}
