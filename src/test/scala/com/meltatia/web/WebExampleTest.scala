/*
 * Drives the web example over real HTTP. WebExample.started serves the customer site in this JVM;
 * each test gets a ticket by logging in through a session master and issuing a ticket for the new
 * session id, then requests a page carrying that ticket and inspects the status, Location and
 * Set-Cookie. Reply wraps one response, and getFrom never follows redirects, so 302s and their
 * targets can be asserted. The admin test starts a second JVM configured through Redis overrides
 * and polls it until it answers.
 */
package com.meltatia.web

import java.io.File
import java.net.{HttpURLConnection, URL, URLEncoder}
import scala.collection.JavaConversions._
import scala.io.Source
import org.apache.log4j.{AppenderSkeleton, Logger}
import org.apache.log4j.spi.LoggingEvent
import org.junit.Test
import org.junit.Assert._
import com.meltatia.auth._
import com.meltatia.config.CoreConfig
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.user.NormalUser
import com.meltatia.store.RedisStore

case class Reply(status: Int, headers: Map[String, List[String]], body: String) {
  /**
   * A missing Location header gives the empty string.
   */
  def location = headers.getOrElse("Location", Nil).headOption.getOrElse("")
  /** the Set-Cookie header that sets the named cookie */
  def setCookie(name: String) = headers.getOrElse("Set-Cookie", Nil).find(_.startsWith(name + "="))
  /**
   * For notice="[]"; Path=/ this drops notice=, reads up to the first semicolon and strips the
   * quotes, giving [].
   */
  def cookieValue(name: String) = setCookie(name).map(_.drop(name.length + 1).takeWhile(_ != ';').stripPrefix("\"").stripSuffix("\""))
}

/**
 * Requests to the web example: the customer site's chain served in this JVM, the admin site's in a
 * second one, each with the sign-on stand-in, for sessions that SessionMaster.login makes.
 */
class WebExampleTest {
  // Runs for each test instance, but the lazy val starts the server only once per JVM.
  WebExample.started

  def get(path: String, cookies: (String, String)*): Reply = getFrom(CoreConfig.siteWebsite, path, cookies: _*)

  def getFrom(site: String, path: String, cookies: (String, String)*): Reply = {
    val connection = new URL(site + path).openConnection.asInstanceOf[HttpURLConnection]
    // Redirects are kept as replies so their status and Location can be checked.
    connection.setInstanceFollowRedirects(false)
    if (cookies.nonEmpty) connection.setRequestProperty("Cookie", cookies.map { case (k, v) => k + "=" + v }.mkString("; "))
    val status = connection.getResponseCode
    // The status line is reported under a null key, which is dropped.
    val headers = connection.getHeaderFields.collect { case (k, v) if k != null => k -> v.toList }.toMap
    // For statuses of 400 and above the body is on the error stream; Option covers a missing
    // stream.
    val in = Option(if (status >= 400) connection.getErrorStream else connection.getInputStream)
    val body = in.map(s => try Source.fromInputStream(s, "UTF-8").mkString finally s.close()).getOrElse("")
    Reply(status, headers, body)
  }

  /** Logs in as the sign-on server does (SessionMaster.login with the factory), then issues the session's ticket. */
  def ticket(factory: SessionFactory, email: String, password: String) = {
    val master = DefaultSessionMaster.getNewDefaultSessionMaster
    master.setSessionFactory(factory)
    // login's Option is unwrapped with get, so a failed login throws here; the ticket carries the
    // new session id.
    TicketMaster.issueTicket(StringPayload(master.login(UsernameAndPasswordCredentials(email, password, "127.0.0.1")).get.sessionId)).id
  }

  def customerTicket(frozen: Boolean = false) = {
    val (user, _, _) = csopUser()
    // The user is frozen inside the transaction before its email is read, when frozen is set.
    val email = tx { val u = NormalUser.find(user.id).get; if (frozen) u.freezePerm(); u.primaryEmailAddress.address }
    (user.id, ticket(new NormalUserSessionFactory, email, registration().password))
  }

  def adminTicket(roles: UserRolesEnum.Value*) = ticket(new SystemUserSessionFactory, adminUser(roles: _*).emailAddress, "s3cret-pass")

  /**
   * The service URL is encoded, so its ? and = survive as one query value.
   */
  def loginUrlFor(service: String) = "%s/login?service=%s".format(CoreConfig.siteSso, URLEncoder.encode(service, "UTF-8"))

  @Test def customerSiteLetsThroughACustomerSessionOnceItsTicketIsBound() {
    // Server request threads call the appender, so the list must accept concurrent adds.
    val lines = new java.util.concurrent.CopyOnWriteArrayList[String]
    val appender = new AppenderSkeleton {
      def append(event: LoggingEvent) { lines.add(event.getRenderedMessage) }
      def close() {}
      def requiresLayout = false
    }
    val logger = Logger.getLogger("com.meltatia.web.filter.RequestLoggingFilter")
    logger.addAppender(appender)
    val (userId, customer) = customerTicket()
    val (reply, sessionId) = try {
      // The page renders the notice cookie's JSON and resets the cookie to [], which is checked
      // below.
      val reply = get("/?ticket=" + customer, "notice" -> """[{"text":"Your changes were saved","htmlClass":"flash"}]""")
      val sessionId = reply.cookieValue(SessionMaster.authCookie).get
      // the bound session's cookie alone reaches the page
      assertEquals(200, get("/", SessionMaster.authCookie -> sessionId).status)
      // This static request must leave no log line, so exactly two [W3] lines are expected.
      get("/styles/example.css", SessionMaster.authCookie -> sessionId)
      (reply, sessionId)
    } finally logger.removeAppender(appender)
    assertEquals(reply.body, 200, reply.status)
    val cookie = reply.setCookie(SessionMaster.authCookie).get
    assertTrue(cookie, cookie.contains("HttpOnly") && cookie.contains("Path=/"))
    assertEquals(userId, SessionMaster.lookup(sessionId).get.userId)
    val link = """(?s)<a href="([^"]*)">\s*Click here\s*</a>""".r
    assertEquals(Some(CoreConfig.siteIpo + "/CSOP/accounts/index.html"), link.findFirstMatchIn(reply.body).map(_.group(1)))
    val notice = """(?s)<div class="notices">\s*<div class="flash">\s*Your changes were saved\s*</div>""".r
    assertTrue(reply.body, notice.findFirstIn(reply.body).isDefined)
    assertEquals(Some("[]"), reply.cookieValue("notice"))
    // [W3] [uri] [remote address] [session id] [user id]; the static suffix is not logged
    assertEquals(List("[W3] [/] [127.0.0.1] [Nil] [Nil]", "[W3] [/] [127.0.0.1] [%s] [%s]".format(sessionId, userId)),
      lines.toList.filter(_.startsWith("[W3]")))

    // the ticket validates once: used again it binds nothing, and is left out of the service url
    val again = get("/?ticket=" + customer + "&page=2")
    // The used ticket binds nothing; the service URL keeps page=2 but not the ticket parameter.
    assertEquals((302, loginUrlFor(CoreConfig.siteWebsite + "/?page=2")), (again.status, again.location))
    assertEquals(None, again.setCookie(SessionMaster.authCookie))
  }

  @Test def customerSiteRefusesNoSessionAnAdminAndSendsAFrozenCustomerToTheFrozenPage() {
    val none = get("/?page=2")
    assertEquals((302, loginUrlFor(CoreConfig.siteWebsite + "/?page=2")), (none.status, none.location))
    // An admin's ticket on the customer site is sent back to login with the site root as the
    // service.
    val admin = get("/?ticket=" + adminTicket(UserRolesEnum.PROCESSING_SPECIALIST))
    assertEquals((302, loginUrlFor(CoreConfig.siteWebsite + "/")), (admin.status, admin.location))
    val frozen = get("/?ticket=" + customerTicket(frozen = true)._2)
    // A frozen customer is sent to the frozen page.
    assertEquals((302, CoreConfig.siteIpo + "/frozen/frozen"), (frozen.status, frozen.location))
  }

  /** The admin site's chain, served by a second JVM whose site.whoami is site.admin (Redis testing overrides, read at its start). */
  @Test def adminSiteLetsThroughAnAdminHoldingTheRolesOnly() {
    val site = "http://localhost:8082"
    // The child gets its own site and sign-on ports, so neither clashes with this JVM's servers.
    val overrides = Map("site.whoami" -> CoreConfig.siteAdmin, "site.website" -> site, "site.sso.internal" -> "http://localhost:8083/sso")
    // The overrides are written before the child starts, since it reads them at start, and are
    // removed in finally.
    overrides.foreach { case (k, v) => RedisStore.put("testing." + k, v, 300) }
    val java = new File(System.getProperty("java.home"), "bin/java").getPath
    // The child runs WebExample with this JVM's classpath, and its output goes to a log under
    // target.
    val process = new ProcessBuilder(java, "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
      "-cp", System.getProperty("java.class.path"), "com.meltatia.web.WebExample")
      .redirectErrorStream(true).redirectOutput(new File("target/web-example-admin.log")).start()
    try {
      val deadline = System.currentTimeMillis + 120000
      // Polls every 500 ms until the child answers or 120 seconds pass; the requests below run
      // either way.
      while (scala.util.Try(getFrom(site, "/")).isFailure && System.currentTimeMillis < deadline) Thread.sleep(500)
      val admin = getFrom(site, "/?ticket=" + adminTicket(UserRolesEnum.PROCESSING_SPECIALIST, UserRolesEnum.CS_SPECIALIST))
      assertEquals(admin.body, 200, admin.status)
      val withoutRole = getFrom(site, "/?ticket=" + adminTicket(UserRolesEnum.CS_SPECIALIST))
      // An admin without PROCESSING_SPECIALIST is sent to sign-on logout, not back to login.
      assertEquals((302, CoreConfig.siteSso + "/logout"), (withoutRole.status, withoutRole.location))
      val customer = getFrom(site, "/?ticket=" + customerTicket()._2)
      // A customer ticket on the admin site is sent to login with the admin site's root as the
      // service.
      assertEquals((302, loginUrlFor(site + "/")), (customer.status, customer.location))
    } finally {
      // The child process is stopped even when an assertion fails.
      process.destroy()
      overrides.keys.foreach(k => RedisStore.delete("testing." + k))
    }
  }
}
