/*
 * Stops frozen users from reaching the rest of the chain by redirecting them. Users in a
 * Frozen_Perm or Frozen_Temp state are always sent to the frozen page. Users in the
 * Frozen_Except_Sells state are sent to the partial-frozen page only when the referer mentions
 * "/login". That redirect carries the original URI and query as its service parameter. The two
 * frozen pages and "/logout" are exempt, and a redirected request never reaches the next filter.
 */
package com.meltatia.web.filter

import scala.collection.JavaConversions._
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import java.net.URLEncoder
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.enums.UserState
import com.meltatia.web.SessionAware
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig

class UserStatusFilter(nextFilter: ServletFilter) extends ServletFilter(nextFilter) with SessionAware with Logging {

	val frozenUri = "/frozen/frozen"
	val frozenPage = "%s%s".format(CoreConfig.siteIpo, frozenUri)
	val partialFrozenUri = "/frozen/partial-frozen"
	val partialFrozenPage = "%s%s".format(CoreConfig.siteIpo, partialFrozenUri)
	
	/**
	 * The user's state is read afresh inside a read-only transaction on every access.
	 */
	def userState: UserState = Hibernate.txReadOnly {
		currentUserOrFail
	}.state
	
	def loggingIn(request: HttpServletRequest) = {
	  // A missing referer header counts as not logging in.
	  val currentUri = request.getHeader("referer");
	  (currentUri != null && currentUri.contains("/login"));
	}
	
	def redirected(request: HttpServletRequest, response: HttpServletResponse): Boolean = {
		// The state is loaded before the URI check, so exempt URIs still pay for the lookup.
		val userState = this.userState
		val uri = request.getRequestURI()

		// Allow the person to view the frozen page
		if (List(frozenUri, partialFrozenUri, "/logout").contains(uri)) {
			false
		} else if (userState == UserState.Frozen_Perm || userState == UserState.Frozen_Temp) {
			response.sendRedirect(frozenPage)
			true
		} else if (userState == UserState.Frozen_Except_Sells && loggingIn(request)) {
		    response.sendRedirect("%s?service=%s".format(partialFrozenPage, getRedirectUrl(request)))
		    true
		} else {
			false
		}	
		
	}
	
	protected[filter] def getRedirectUrl(request: HttpServletRequest): String = {
		
		val uri = request.getRequestURI()
	    val params: java.util.Map[String, Array[String]] = request.getParameterMap()
		
	    if(params.isEmpty) {
	      uri
	    } else {
	    	// Each value of a multi-valued parameter becomes its own encoded pair, for example
	    	// a=[1,2] gives "a=1&a=2". The pairs come out in the map's iteration order.
	    	val paramPairs = params.flatMap { entry => entry._2.map(v => "%s=%s".format(URLEncoder.encode(entry._1, "UTF-8"), URLEncoder.encode(v, "UTF-8"))) }
			// The whole joined query is encoded once more so that it travels as a single service
			// value. For example, /buy with q="a b" yields "/buy?q%3Da%2Bb".
			val paramString = paramPairs.mkString("&")
			"%s?%s".format(uri, URLEncoder.encode(paramString, "UTF-8"))
	    }
	}
	
	override def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any) {
		// After a redirect, the next filter and the callback are skipped.
		if (!redirected(request, response)) {
			nextFilter.processFilter(request, response)(callback)
		}
	}
}
