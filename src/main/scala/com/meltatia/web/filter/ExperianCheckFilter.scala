/*
 * Steers signed-in users by the Experian status read from their user record. processFilter first
 * calls onBlockedPageAndStatusBlocked, which redirects some users on allowedUris pages to the
 * accounts index. If that call does not pass the request on and sent no redirect,
 * redirectIfUserBlocked sends failed users to the fail page and waiting users to the waiting page.
 * Users without an id, or who were not redirected, reach the next filter.
 */
package com.meltatia.web.filter

import org.springframework.security.core.context.SecurityContextHolder

import com.meltatia.auth.Session
import com.meltatia.config.{CoreConfig => CORE}
import com.meltatia.model.enums._
import com.meltatia.model.hibernate._
import com.meltatia.model.user._
import com.meltatia.util.logging.Logging

import javax.servlet.http.{HttpServletRequest, HttpServletResponse}

class ExperianCheckFilter(nextFilter: ServletFilter, allowedUris: List[String]) extends ServletFilter(nextFilter = nextFilter)
    with com.meltatia.config.ExperianConstants with Logging {

  /**
   * Null when there is no authentication, no details, or details that are not a Session.
   */
  def getUserId: String = {
    val authentication = SecurityContextHolder.getContext.getAuthentication
    if (authentication != null && authentication.getDetails != null)
      authentication.getDetails match {
      case session: Session => session.userId
      case _                => null
    }
    else null
  }

  /**
   * True only when the URI ends with an allowed suffix and the status is none of the three listed
   * below. Those three statuses redirect and give false, as do an absent user or a URI with no
   * matching suffix. Only the first matching suffix is checked.
   */
  def onBlockedPageAndStatusBlocked(uri: String, response: HttpServletResponse): Boolean = {
    val userId = getUserId
    if (userId == null || userId.isEmpty) return false
    for (suffix <- this.allowedUris) {
      if (uri.endsWith(suffix)) {
        val proceedNextFilter = experianStatus match {
          case status if status == ExperianStatus.unverified =>
            response.sendRedirect("%s%s".format(CORE.siteIpo, "/CSOP/accounts/index.html"))
            false
          case status if status == ExperianStatus.verified =>
            response.sendRedirect("%s%s".format(CORE.siteIpo, "/CSOP/accounts/index.html"))
            false
          case status if status == ExperianStatus.manually_verified =>
            response.sendRedirect("%s%s".format(CORE.siteIpo, "/CSOP/accounts/index.html"))
            false
          case _ => true
        }
        return proceedNextFilter
      }
    }
    false
  }

  /**
   * Each call runs its own read-only transaction, so one request may read the status twice.
   */
  def experianStatus: ExperianStatus = {
    val userId = getUserId
    Hibernate.txReadOnly {
      // When no user has this userId, the lookup below fails and is treated as unverified.
      val user = NormalUser.find(userId)
      try {
        user.get.experianStatus
      } catch {
        case _: Throwable => ExperianStatus.unverified
      }
    }
  }

  def redirectIfUserBlocked(request: HttpServletRequest, response: HttpServletResponse): Boolean = {
    val userId = getUserId
    if (userId == null || userId.isEmpty) return false

    experianStatus match {
      case status if status == ExperianStatus.failed =>
        response.sendRedirect("%s%s".format(CORE.siteIpo, experianFailURL))
        true
      case status if status == ExperianStatus.failed_final =>
        response.sendRedirect("%s%s".format(CORE.siteIpo, experianFailURL))
        true
      case status if status == ExperianStatus.ofac_failed =>
        response.sendRedirect("%s%s".format(CORE.siteIpo, experianFailURL))
        true
      case status if status == ExperianStatus.waiting =>
        response.sendRedirect("%s%s".format(CORE.siteIpo, experianWaitingURL))
        true
      case _ => false
    }
  }

  def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any) = {
    val uri = request.getRequestURI
    val proceedNextFilter = onBlockedPageAndStatusBlocked(uri, response)
    if (proceedNextFilter)
      nextFilter.processFilter(request, response)(callback)
    else {
      // sendRedirect commits the response, so a redirect made above stops the chain here. For
      // example, a waiting user on a URI that is not allowed falls through to the waiting page.
      if (!response.isCommitted && !redirectIfUserBlocked(request, response))
        nextFilter.processFilter(request, response)(callback)
    }
  }

}
