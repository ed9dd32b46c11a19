package com.meltatia.web.filter

import javax.servlet.http.{HttpServletResponse, HttpServletRequest}
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig

object ServletFilters extends ServletFilters(CoreConfig.ipWhiteList)

/**
 * Runs requests through the registered filter chain, passing black listed urls straight to the callback
 */
class ServletFilters(val ipWhiteList: List[String] = CoreConfig.ipWhiteList) extends Logging {

  /**
   * The base filter is the end of the chain, starts with a default implementation
   */

  private var filter: ServletFilter = new DefaultServletFilter();

  /**
   * Wraps the current filter chain with the filter built by the factory
   */
  def registerServletFilter(factory: (ServletFilter) => ServletFilter) {
    filter = factory(filter)
  }

  /**
   * Black listed urls
   */

  private var ignoredSuffixes = List[String]()
  private var ignoredPrefixes = List[String]()

  /**
   * Url prefixes that are black listed only for requests from white listed ips
   */

  private var ipWhiteListProtectedPrefixes = List[String]()
  protected def ignoreRequest(request: HttpServletRequest): Boolean = {
    val uri = request.getRequestURI
    ignoredSuffixes.find(uri.endsWith(_)).isDefined || ignoredPrefixes.find(uri.startsWith(_)).isDefined ||
    ipWhiteListProtectedPrefixes.find((prefix:String) => uri.startsWith(prefix) && whiteListedIp(request)).isDefined
  }

  protected def whiteListedIp(request: HttpServletRequest): Boolean = {
    val ipAddr = Option(request.getHeader("X-ClientIP")).getOrElse(request.getRemoteAddr)
    if (ipAddr == null) {
      error("No remote address for whitelisted request: %s".format(request.toString))
      false
    } else if (!ipWhiteList.find(ipAddr.startsWith(_)).isDefined) {
      warn("Request for %s from an unauthorized ip %s".format(request.getRequestURI, ipAddr))
      false
    } else {
      true
    }
  }

  /**
   * Sets the suffixes to black list e.g. gif, png
   */

  def setIgnoredSuffixes(ignoredSuffixes: String*) = this.synchronized {
    this.ignoredSuffixes = ignoredSuffixes.toList
  }

  /**
   * Sets the prefixes to black list e.g. favico
   */

  def setIgnoredPrefixes(ignoredPrefixes: String*) = this.synchronized {
    this.ignoredPrefixes = ignoredPrefixes.toList
  }

  /**
   * Sets the prefixes to ip white list e.g. /track-js
   */

  def setIpWhitelistProtectedPrefixes(prefixes: String*) = this.synchronized {
    this.ipWhiteListProtectedPrefixes = prefixes.toList
  }

  /**
   * Apply the registered filter chain unless the request is ignored
   */

  def processFilters(request: HttpServletRequest, response: HttpServletResponse)(callback: => Any) {
    if (ignoreRequest(request)) {
      callback
    } else {
      filter.processFilter(request, response) {
        () => callback
      }
    }
  }
}
