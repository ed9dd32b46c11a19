package com.meltatia.web.filter

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

/**
 * This class is needed to get the last filter on the list of filters to complete the chain with runnning the actual Servlet
 */
class DefaultServletFilter extends ServletFilter {
  /**
   * This filter is last in the chain and calls no next filter. Running the callback hands the
   * request to the actual servlet.
   */
  override def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any) {
    callback()
  }
}
