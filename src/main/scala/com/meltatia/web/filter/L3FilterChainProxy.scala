/*
 * Servlet Filter that casts to HTTP types and hands the container's chain.doFilter to
 * ServletFilters.processFilters, so the rest of the container chain runs only if that code invokes
 * it.
 */
package com.meltatia.web.filter

import javax.servlet._
import http.{HttpServletResponse, HttpServletRequest}

class L3FilterChainProxy extends Filter{
  def init(filterConfig: FilterConfig) {}
  def doFilter(servletRequest: ServletRequest, servletResponse: ServletResponse, chain: FilterChain) {
    val request = servletRequest.asInstanceOf[HttpServletRequest]
    val response = servletResponse.asInstanceOf[HttpServletResponse]
    ServletFilters.processFilters(request, response){ chain.doFilter(request, response) }
  }
  def destroy() {}
}
