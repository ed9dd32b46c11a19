package com.meltatia.model.user {

  import com.meltatia.auth.{Session, UserRoles, UserRolesEnum}
  import com.meltatia.model.enums.UserState
  import com.meltatia.model.hibernate.Hibernate
  import com.meltatia.util.IdFactory

  /** The minimal rows of a customer for the web tests: user, profile and primary email address. */
  object WebExampleUsers {
    def create(state: UserState): NormalUser = {
      val unique = IdFactory.generateId
      val user = new NormalUser
      Hibernate.txReadWrite {
        user.uniqueName = "web-" + unique
        user.state = state
        user.rolesMask = Some(1L << UserRolesEnum.PROCESSING_SPECIALIST.id)
        user.save()
        val profile = new Profile
        profile.firstName = "Web"; profile.lastName = "Example"; profile.user = user
        profile.save()
        val email = new EmailAddress
        email.address = "web-%s@example.test".format(unique); email.primaryEmail = true; email.user = user
        email.save()
      }
      user
    }

    /** The session the sign-on server would hold for the user, with the user's roles. */
    def session(user: NormalUser): Session = Session.from(user).copy(roles = UserRoles.bitMaskToRoles(user.rolesMask.get))
  }
}

package com.meltatia.web {

  import java.net.{HttpURLConnection, URL, URLEncoder}
  import scala.collection.JavaConversions._
  import scala.io.Source
  import org.apache.log4j.{AppenderSkeleton, Logger}
  import org.apache.log4j.spi.LoggingEvent
  import org.junit.Test
  import org.junit.Assert._
  import com.meltatia.auth.{SessionMaster, StringPayload, TicketMaster}
  import com.meltatia.config.CoreConfig
  import com.meltatia.model.enums.UserState
  import com.meltatia.model.user.WebExampleUsers

  case class Reply(status: Int, headers: Map[String, List[String]], body: String) {
    def location = headers.getOrElse("Location", Nil).headOption.getOrElse("")
    /** the Set-Cookie header that sets the named cookie */
    def setCookie(name: String) = headers.getOrElse("Set-Cookie", Nil).find(_.startsWith(name + "="))
    def cookieValue(name: String) = setCookie(name).map(_.drop(name.length + 1).takeWhile(_ != ';').stripPrefix("\"").stripSuffix("\""))
  }

  /** Requests to the web example, served in this JVM with the sign-on stand-in. */
  class WebExampleTest {
    WebExample.started

    def get(path: String, cookies: (String, String)*): Reply = {
      val connection = new URL(CoreConfig.siteWebsite + path).openConnection.asInstanceOf[HttpURLConnection]
      connection.setInstanceFollowRedirects(false)
      if (cookies.nonEmpty) connection.setRequestProperty("Cookie", cookies.map { case (k, v) => k + "=" + v }.mkString("; "))
      val status = connection.getResponseCode
      val headers = connection.getHeaderFields.collect { case (k, v) if k != null => k -> v.toList }.toMap
      val in = Option(if (status >= 400) connection.getErrorStream else connection.getInputStream)
      val body = in.map(s => try Source.fromInputStream(s, "UTF-8").mkString finally s.close()).getOrElse("")
      Reply(status, headers, body)
    }

    def ticketFor(state: UserState) = {
      val user = WebExampleUsers.create(state)
      val bound = SessionMaster.bind(WebExampleUsers.session(user))
      (user, TicketMaster.issueTicket(StringPayload(bound.sessionId)).id)
    }

    def loginUrlFor(service: String) = "%s/login?service=%s".format(CoreConfig.siteSso, URLEncoder.encode(service, "UTF-8"))

    @Test def withoutASessionTheRequestIsRedirectedToTheSignOnLoginWithTheServiceUrl() {
      val reply = get("/?page=2")
      assertEquals(302, reply.status)
      assertEquals(loginUrlFor(CoreConfig.siteWebsite + "/?page=2"), reply.location)

      // a ticket the sign-on server does not know binds nothing, and is left out of the service url
      val unknown = get("/?ticket=no-such-ticket&page=2")
      assertEquals(302, unknown.status)
      assertEquals(loginUrlFor(CoreConfig.siteWebsite + "/?page=2"), unknown.location)
      assertEquals(None, unknown.setCookie(SessionMaster.authCookie))
    }

    @Test def aTicketIssuedByTicketMasterIsBoundOnceAndTheSessionCookieThenReachesThePage() {
      val (user, ticket) = ticketFor(UserState.Normal)
      val reply = get("/?ticket=" + ticket)
      assertEquals(reply.body, 200, reply.status)
      assertTrue(reply.body, reply.body.contains("Click here"))
      val cookie = reply.setCookie(SessionMaster.authCookie).get
      assertTrue(cookie, cookie.contains("HttpOnly"))
      assertTrue(cookie, cookie.contains("Path=/"))
      val sessionId = reply.cookieValue(SessionMaster.authCookie).get
      assertEquals(user.id, SessionMaster.lookup(sessionId).get.userId)

      // the ticket validates once: used again it binds nothing
      val again = get("/?ticket=" + ticket)
      assertEquals(302, again.status)
      assertEquals(loginUrlFor(CoreConfig.siteWebsite + "/"), again.location)

      // the bound session's cookie alone reaches the page
      val withCookie = get("/", SessionMaster.authCookie -> sessionId)
      assertEquals(200, withCookie.status)
      assertTrue(withCookie.body.contains("Click here"))
    }

    @Test def aFrozenUserIsSentToTheFrozenPage() {
      val (_, ticket) = ticketFor(UserState.Frozen_Perm)
      val reply = get("/?ticket=" + ticket)
      assertEquals(302, reply.status)
      assertEquals(CoreConfig.siteIpo + "/frozen/frozen", reply.location)
    }

    @Test def thePageShowsTheLinkWithTheBundlesTextAndTheFlashNoticeThenClearsTheCookie() {
      val (_, ticket) = ticketFor(UserState.Normal)
      val reply = get("/?ticket=" + ticket, "notice" -> """[{"text":"Your changes were saved","htmlClass":"flash"}]""")
      assertEquals(reply.body, 200, reply.status)
      val link = """(?s)<a href="([^"]*)">\s*Click here\s*</a>""".r
      assertEquals(Some(CoreConfig.siteIpo + "/CSOP/accounts/index.html"), link.findFirstMatchIn(reply.body).map(_.group(1)))
      val notice = """(?s)<div class="notices">\s*<div class="flash">\s*Your changes were saved\s*</div>""".r
      assertTrue(reply.body, notice.findFirstIn(reply.body).isDefined)
      assertEquals(Some("[]"), reply.cookieValue("notice"))
    }

    @Test def requestLoggingFilterLogsTheRequestLineAndSkipsAStaticSuffix() {
      val lines = new java.util.concurrent.CopyOnWriteArrayList[String]
      val appender = new AppenderSkeleton {
        def append(event: LoggingEvent) { lines.add(event.getRenderedMessage) }
        def close() {}
        def requiresLayout = false
      }
      val logger = Logger.getLogger("com.meltatia.web.filter.RequestLoggingFilter")
      logger.addAppender(appender)
      val (user, ticket) = ticketFor(UserState.Normal)
      val sessionId = try {
        val bound = get("/?ticket=" + ticket).cookieValue(SessionMaster.authCookie).get
        get("/index?from=log", SessionMaster.authCookie -> bound)
        get("/styles/example.css", SessionMaster.authCookie -> bound)
        bound
      } finally logger.removeAppender(appender)
      // [W3] [uri] [remote address] [session id] [user id]
      assertEquals(List("[W3] [/] [127.0.0.1] [Nil] [Nil]", "[W3] [/index] [127.0.0.1] [%s] [%s]".format(sessionId, user.id)),
        lines.toList.filter(_.startsWith("[W3]")))
    }
  }
}
