/*
 * Lets a request through only when the Spring Security authentication carries a Session whose user
 * type is in validUserTypes; otherwise it redirects to an SSO login page. processFilter calls
 * redirectIfAuthenticationNotPresent, which reads the authentication from the current security
 * context and checks it through getUserType and isValidUserType. On failure it builds an encoded
 * service URL from the request path and parameters. Only when no redirect was sent does the
 * request continue to nextFilter.
 */
package com.meltatia.web.filter

import java.net.URLEncoder
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.springframework.security.core.Authentication
import org.springframework.security.core.context.SecurityContextHolder
import scala.collection.JavaConversions._
import com.meltatia.auth.Session
import com.meltatia.auth.SessionMaster
import com.meltatia.auth.TicketMaster
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig

class LoginRedirectingFilter(nextFilter : ServletFilter, val ssoUrl : String, val baseUrl: Option[String], val validUserTypes : List[String]) 
    extends ServletFilter(nextFilter) with Logging {
  
  /**
   * Yields null when the authentication or its details are missing or the details are not a
   * Session, which isValidUserType treats as invalid.
   */
  def getUserType(authentication:Authentication) : String = { 
    if (authentication != null && authentication.getDetails != null) {
      if ((authentication.getDetails).isInstanceOf[Session]) {
        return (authentication.getDetails).asInstanceOf[Session].userType
      }
    } 
    null
  }
  
  def isValidUserType(authentication:Authentication): Boolean = {
    val userType = getUserType(authentication)
    if (userType == null)
      return false
    
    return validUserTypes.contains(userType)
  } 
  
  def createServiceURL(baseUrl:String, request:HttpServletRequest) : String = {
    val prefix = "%s%s".format(baseUrl, request.getRequestURI());
    
    val names = request.getParameterNames()
    var url = { if (names.hasNext) {
      var token = "?"
      val builder = new StringBuilder(256)
      builder.append(prefix)
      
      while ( names.hasNext ){
        var key = names.next;
        var encodedKey   = URLEncoder.encode(key, "UTF-8");
        var encodedValue = URLEncoder.encode(request.getParameter(key), "UTF-8");
        // the ticket parameter is left out of the service url
        if (TicketMaster.paramName != key) {
          builder.append(token)
          builder.append(encodedKey)
          builder.append("=")
          builder.append(encodedValue)
          // The separator switches only after a kept parameter, so a skipped ticket leaves no
          // stray "?" or "&".
          token  = "&"
        }
      } ;
      builder.toString
    }
    else
      prefix
    }
    
    // Encoding the full URL keeps its "?" and "&" from splitting the outer login query.
    URLEncoder.encode(url, "UTF-8");
  }
  
  def redirectIfAuthenticationNotPresent(request:HttpServletRequest, response:HttpServletResponse) : Boolean = {
    val authentication : Authentication = SecurityContextHolder.getContext().getAuthentication();
    
    if (!isValidUserType(authentication))
    {
        info("no session cookie, %s, found when attempting to access authorized resource, %s.  redirecting user to sso url" format(SessionMaster.authCookie, request.getRequestURI()))

        // With a baseUrl the login host comes from CoreConfig.siteSso rather than ssoUrl; without
        // one the service URL is only the path and query.
        if (baseUrl.isDefined) {
          // Use the baseUrl to construct the SSO target
          val service = createServiceURL(baseUrl.get, request)
          response.sendRedirect("%s/login?service=%s" format(CoreConfig.siteSso, service));
        }
        else {
          // Use the URL from the request
          val service = createServiceURL("", request)
          response.sendRedirect("%s/login?service=%s" format(ssoUrl, service));
        }
        // True signals that a redirect was sent, so processFilter must not call the next filter.
        return true;
    }
    return false;
  }  

  override def processFilter(request: HttpServletRequest, response: HttpServletResponse)
                            (callback : () => Any) : Unit = {
    if (!redirectIfAuthenticationNotPresent(request, response)) {
      nextFilter.processFilter(request,response)(callback)
    }
  } 
  
  
}
