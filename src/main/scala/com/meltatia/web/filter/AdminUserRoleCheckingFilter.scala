/*
 * Gates requests on the roles kept in the Spring Security authentication details. processFilter
 * asks isUserAuthorized, which reads the thread's current authentication and checks it with
 * isUserWithAdminRoles. An authorized request goes on to the next filter; any other request is
 * redirected to the SSO logout page and goes no further.
 */
package com.meltatia.web.filter

import com.meltatia.auth.UserRolesEnum
import org.springframework.security.core.context.SecurityContextHolder
import javax.servlet.http.{HttpServletResponse, HttpServletRequest}
import org.springframework.security.core.Authentication
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig
import com.meltatia.auth.Session

class AdminUserRoleCheckingFilter(nextFilter: ServletFilter, val validRoles: List[String] = List(UserRolesEnum.PROCESSING_SPECIALIST.toString)) extends ServletFilter(nextFilter = nextFilter) with Logging{

  def isUserWithAdminRoles(authentication: Authentication) = {
    var returnValue = false
    if(authentication != null && authentication.getDetails != null){
      // The details must be a Session, or this cast throws.
      val currentSession = authentication.getDetails.asInstanceOf[Session]
      // Passes only when the intersection equals validRoles exactly; with the default, List(X,
      // PROCESSING_SPECIALIST) intersect List(PROCESSING_SPECIALIST) gives
      // List(PROCESSING_SPECIALIST), so the result is true.
      if(currentSession.roles.intersect(validRoles) !=  validRoles){
        info("*****************You are not authorized")
        returnValue =  false
      } else {
        returnValue = true
      }
    } else {
      info("*****************You are not authorized")
    }
    returnValue
  }

  def isUserAuthorized(request: HttpServletRequest,response: HttpServletResponse)={
    val authentication = SecurityContextHolder.getContext.getAuthentication
    if(isUserWithAdminRoles(authentication)){
      true
    }else{
      error("User is not authorized for the scala admin site, redirecting.")
      val url = "%s/logout".format(CoreConfig.siteSso)
      response.sendRedirect(url)
      false
    }
  }

  override def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any) {
    // When the user is unauthorized the redirect has already been sent, so neither nextFilter nor
    // the callback runs.
    if(isUserAuthorized(request,response)){
      nextFilter.processFilter(request, response)(callback)
   }
  }
}
