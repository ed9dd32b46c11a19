/*
 * Ties a login session to the current request: a session id travels in an auth cookie resolved
 * through SessionMaster, while the active Session is kept as the details of a Spring Security
 * authentication. Reads prefer the security context and fall back to the cookie, and withSession
 * swaps the context temporarily.
 */
package com.meltatia.web

import net.liftweb.http.provider._
import com.meltatia.auth.{SessionMaster, Session, SessionAndId}
import net.liftweb.http.{S}
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import com.meltatia.model.user.NormalUser

trait SessionAware extends CookieAware {

  /**
   * Falls back to the literal "unknown" when no container request is bound.
   */
  def remoteAddress =
    if (!S.containerRequest.isDefined) "unknown"
    else S.containerRequest.openTheBox.remoteAddress

  def setSessionCookie(sessionAndId: SessionAndId) {
    val c = HTTPCookie(
      name = SessionMaster.authCookie,
      value = sessionAndId.sessionId)
      .setPath("/")
      .setSecure(S.containerRequest.map(_.scheme.equalsIgnoreCase("https")).openOr(false))

    addCookie(c)
  }

  def sessionFromCookie: Option[SessionAndId] =
    cookieValue(SessionMaster.authCookie) match {
      // A cookie holding an id that SessionMaster no longer knows yields None, the same as having
      // no cookie.
      case Some(sessionId) => SessionMaster.lookup(sessionId).map(session => SessionAndId(sessionId, session))
      case _ => None
    }

  def currentSession: Option[Session] = {
    val auth = SecurityContextHolder.getContext.getAuthentication
    // An authentication without details, or none at all, defers to the cookie.
    if (auth != null && auth.getDetails != null) {
      val session = auth.getDetails.asInstanceOf[Session]
      Option(session)
    } else
      sessionFromCookie.map(_.session)
  }

  def setCurrentSession(session: Session) = {
    val auth = session match {
      // Passing null clears the authentication instead of building a token.
      case null => null
      case session =>
        val _auth = new UsernamePasswordAuthenticationToken(session.email, null)
        _auth.setDetails(session)
        _auth
    }
    SecurityContextHolder.getContext.setAuthentication(auth)
  }

  def withSession[T](session: Session)(callback: => T): T = {
    val oldSession = currentSession

    try {
      setCurrentSession(session)
      callback
    } finally {
      // Runs even when callback throws; a prior session found only through the cookie gets written
      // into the context here.
      oldSession match {
        case Some(s) => setCurrentSession(s)
        case None => setCurrentSession(null)
      }
    }
  }

  /**
   * Throws NoSuchElementException when nobody is logged in.
   */
  def currentUserId = currentSession.get.userId

  def loggedIn = currentSession.isDefined

  /**
   * provides the current logged in User or an exception
   *
   * Usage Example :
   *
   * {{{
   *   object currentUser extends RequestVar(currentUserOrFail)
   * }}}
   */
  def currentUserOrFail: NormalUser = 
    NormalUser.find(currentUserId) getOrElse {
      throw new CantFindCurrentUserException(
        "Cannot find NormalUser record for current user '%s'" format (
          currentUserId ))
    }
  class CantFindCurrentUserException(msg: String) extends Exception(msg)
}

object SessionAware extends SessionAware {
  def logout() {
    // Delete the current session if known
    sessionFromCookie.map(sessionAndId => SessionMaster.logout(sessionAndId.sessionId))

    // Delete the cookie
    SecurityContextHolder.getContext.setAuthentication(null)
    clearCookie(SessionMaster.authCookie)
    
    // Wipe the Lift session as well (delete all session vars, etc)
    if (S.session.isDefined) S.session.get.destroySession
  }
}
