/*
 * Turns a single sign-on ticket on the request into a logged-in session before passing the request
 * on down the chain. If the ticket parameter is present, the ticket is sent to the internal SSO
 * service's validate endpoint. The JSON reply is unmarshalled into a Session, which SessionMaster
 * binds. The resulting session ID goes back as a cookie, and the Session becomes the Spring
 * Security authentication for this thread. The next filter runs afterwards whether or not a ticket
 * was found or validated.
 */
package com.meltatia.web.filter

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import org.apache.commons.httpclient.HttpClient
import org.apache.commons.httpclient.NameValuePair
import org.apache.commons.httpclient.methods.GetMethod
import org.apache.commons.httpclient.params.HttpMethodParams

import javax.servlet.http.Cookie

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import org.springframework.security.core.context.SecurityContextHolder

import com.meltatia.auth.Session
import com.meltatia.auth.SessionMaster
import com.meltatia.auth.TicketMaster
import com.meltatia.config.CoreConfig
import com.meltatia.util.Jsonable

class TicketValidatingFilter(nextFilter: ServletFilter) extends ServletFilter(nextFilter) {
	
	def validateTicket(ticket: String): String = {
		val validationService = "%s/validate".format(CoreConfig.siteSsoInternal)
		
		val param = new NameValuePair(TicketMaster.paramName, ticket)
		val method = new GetMethod(validationService)
		method.setQueryString(Array(param))
		method.setParams(new HttpMethodParams())
		method.setFollowRedirects(true)
		
		val client = new HttpClient()
		// The reply body is returned whatever the HTTP status, and the finally block releases the
		// connection even when the call throws.
		try {
			client.executeMethod(method)
		
			// The body must be read here, before the connection is released in the finally block.
			method.getResponseBodyAsString()
		} finally {
			method.releaseConnection()
		}
	}
	
	def bindSession(session: Session, response: HttpServletResponse) {
		val sessionAndId = SessionMaster.bind(session)
		
		// Send back a cookie with the session ID.
		val sessionCookie = new Cookie(SessionMaster.authCookie, sessionAndId.sessionId)
		// With path "/" and HttpOnly set, the browser sends the cookie to every path on this host
		// and keeps it out of page scripts.
		sessionCookie.setPath("/")
		sessionCookie.setHttpOnly(true)
		response.addCookie(sessionCookie)

		// The principal is the user ID and the credentials are null. The whole Session rides along
		// as the details for later lookups.
		val authenticationToken = new UsernamePasswordAuthenticationToken(session.userId, null)
		authenticationToken.setDetails(session)
		SecurityContextHolder.getContext().setAuthentication(authenticationToken)
	}
	
	def validateTicketIfPresent(request: HttpServletRequest, response: HttpServletResponse) {
		val ticket = request.getParameter(TicketMaster.paramName)
		if (ticket != null) {
			val json = validateTicket(ticket)
			val sessionOption = Jsonable.unmarshall[Session](json)
			// If the reply does not unmarshal to a Session, no cookie or authentication is set and
			// the request continues unauthenticated.
			sessionOption.map(session => bindSession(session, response))
		}
	}
	
	override def processFilter(request: HttpServletRequest, response: HttpServletResponse)(callback: () => Any) {
		// Validation runs first so that later filters and the callback already see the bound
		// authentication.
		validateTicketIfPresent(request, response)
		
		nextFilter.processFilter(request, response)(callback)
	}
}
