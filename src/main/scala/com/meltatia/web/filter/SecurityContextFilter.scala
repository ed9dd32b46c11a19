/*
 * Wraps the next filter so downstream code sees a Spring Security authentication built from the
 * request's session cookie. Before delegating, each cookie named SessionMaster.authCookie is
 * looked up and, if its session exists, a token carrying the user id and session is put in the
 * context. Afterwards, even if the chain throws, each such session still in SharedStore gets its
 * expiry reset and the context is cleared.
 */
package com.meltatia.web.filter

import javax.servlet.http.{Cookie, HttpServletRequest, HttpServletResponse}
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import com.meltatia.auth.SessionMaster
import com.meltatia.store.SharedStore

/*
 * Populates the spring security context with authentication information if there's a valid session cookie
 */
class SecurityContextFilter(nextFilter: ServletFilter) extends ServletFilter(nextFilter) {

  /**
   * When several auth cookies resolve to sessions, the last one wins, because each overwrites the
   * context's authentication.
   */
  protected def setSecurityContext(cookies: Array[Cookie]) {
    // Authenticate with session cookie if available
    if (cookies != null) {
      for (i <- 0 until cookies.length; if (cookies(i).getName == SessionMaster.authCookie)) {
        val sessionId = cookies(i).getValue
        val sessionOption = SessionMaster.lookup(sessionId)
        if (sessionOption.isDefined) {
          val session = sessionOption.get
          // Credentials are null; the session itself travels as the token's details.
          val authenticationToken = new UsernamePasswordAuthenticationToken(session.userId, null)
          authenticationToken.setDetails(session)
          SecurityContextHolder.getContext().setAuthentication(authenticationToken)
        }
      }
    }
  }

  def clearSecurityContext() = SecurityContextHolder.getContext().setAuthentication(null)

  override def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any) {
    val cookies = request.getCookies
    setSecurityContext(cookies)
    try {
      nextFilter.processFilter(request, response) {
        callback
      }
    } finally {
      // Refresh the expiration of stored sessions
      if (cookies != null) {
        for (i <- 0 until cookies.length; if (cookies(i).getName == SessionMaster.authCookie)) {
          val sessionId = cookies(i).getValue
          val key: String = SessionMaster.toKey(sessionId)
          // Only keys still present are refreshed, so a vanished session is not revived.
          if (SharedStore.get(key).isDefined) {
            SharedStore.expire(key, SessionMaster.defaultSessionTimeout)
          }
        }
      }

      // The context is thread-held by default, so clearing it keeps this user's authentication off
      // the next request handled by the thread.
      clearSecurityContext()
    }
  }
}
