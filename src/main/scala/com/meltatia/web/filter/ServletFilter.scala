package com.meltatia.web.filter

import javax.servlet.http.{HttpServletResponse, HttpServletRequest}

/**
 * A servlet filter for controllers
 */

object ServletFilter {
  val Empty: ServletFilter = new ServletFilter() {
    def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any) {
      // Do nothing
    }
  }
}

/**
 * Modeled as Servlet filters but gives more control over request processing.
 * Each filter wraps the next filter in the chain.
 */
abstract case class ServletFilter(nextFilter: ServletFilter = null) {
  def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any)
}
