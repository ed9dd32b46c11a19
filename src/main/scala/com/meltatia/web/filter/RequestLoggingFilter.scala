package com.meltatia.web.filter

import com.meltatia.auth.SessionMaster
import com.meltatia.util.logging.Logging

import javax.servlet.{Filter, FilterChain, FilterConfig, ServletRequest, ServletResponse}
import javax.servlet.http.HttpServletRequest

/** Logs web requests
 */
class RequestLoggingFilter extends ServletFilters with Filter with Logging {

  // Header Setup
  val HEADER_X_FORWARDED_FOR = "X-Forwarded-For"

  /** Called by the web container to indicate to a filter that it is being placed into service.
   *
   * @param filterConfig contains configuration for this filter
   */
  def init(filterConfig: FilterConfig) {
    setIgnoredSuffixes (

      // Images, stylesheets and scripts
      ".ico",
      ".css",
      ".png",
      ".js",
      ".jpg",
      ".gif",

      // Video Files
      ".mp4",
      ".ogg",
      ".webm",

      // Acrobat
      ".pdf"
    )
  }

  /** Logs one line per request that is not ignored, in the form
    * [W3] [uri] [remote address] [session id] [user id], using "Nil" for a missing session or user id.
    *
    * @param request the request object
    * @param response the response object
    * @param chain the filter chain object
    */
  // scalastyle:off cyclomatic.complexity
  def doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain) {
    try {
      val httpRequest = request.asInstanceOf[HttpServletRequest]
      if(!ignoreRequest(httpRequest)) {
        // Get the session id and user id (if it exists)
        val sessionId = getSessionId(httpRequest)
        // The lookup happens only when a session id was found.
        val userId = getUserIdFromSessionMaster(sessionId) // *Warning: causes a lookup in SessionMaster

        // Identify remoteAddress
        val addr: String = getRemoteAddr(httpRequest)

        // Print Log Line
        val uri = httpRequest.getRequestURI()
        info(List("W3", uri, addr, sessionId.getOrElse("Nil"), userId.getOrElse("Nil")).mkString("[", "] [", "]"))
      }
    }
    catch {
      // Any failure while logging is recorded and swallowed.
      case t: Throwable =>
        error("Unexpected Throwable.", t)
    }

    // The chain runs outside the try, so a logging failure never stops the request. Exceptions
    // thrown by the chain still propagate.
    chain.doFilter(request, response);
  }

  // scalastyle:on cyclomatic.complexity

  /** Get Remote Address from request, preferring the first X-Forwarded-For entry
    */
  def getRemoteAddr(request: HttpServletRequest): String = {
    val xForwardedForList = Option(request.getHeader(HEADER_X_FORWARDED_FOR))
    val xForwardedFor = xForwardedForList.map(_.split(",").head.trim)
    xForwardedFor.getOrElse(request.getRemoteAddr())
  }

  /** Get Session Id from cookies
    */
  def getSessionId(request: HttpServletRequest) = {
    // getCookies returns null when the request has no cookies.
    var cookies = request.getCookies()
    var sessionId: Option[String] = None
    if (cookies != null) {
      for (i <- 0 until cookies.length if cookies(i).getName == SessionMaster.authCookie) {
        // Empty values are skipped. If several auth cookies are present, the last non-empty one
        // wins.
        if (!cookies(i).getValue.isEmpty) sessionId = Some(cookies(i).getValue)
      }
    }
    sessionId
  }

  /** Get User Id from Session Master
    */
  def getUserIdFromSessionMaster(sessionId: Option[String]): Option[String] = {
    var userId: Option[String] = None

    if(sessionId.isDefined) {
      var sessionOpt = SessionMaster.lookup(sessionId.get);
      if (sessionOpt.isDefined) {
        userId = Some(sessionOpt.get.userId)
      }
    }

    userId
  }

  /** Called by the web container to indicate to a filter that it is being taken out of service.
    */
  def destroy() {
  }
}
