/*
 * Drives SessionMaster logins through a master built per test over the shared store, with an
 * authentication log that collects every attempt into a queue. The normal-user test covers a SQL
 * login, a login served from CachedLogins, logout, rebinding and refusal of a disabled user. The
 * system-user test covers the role list and an inactive admin. Each test runs inside
 * SessionMaster.withOverride, so the built master is in effect only for that block.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.auth._
import com.meltatia.cache.CachedLogins
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model.user.NormalUser
import com.meltatia.store.{ObjectRepository, SharedStore}

class LoginTest {
  val attempts = new java.util.concurrent.ConcurrentLinkedQueue[AuthenticationAttempt]
  /**
   * Every attempt, good or bad, is added to attempts for logged to search.
   */
  val log = new AuthenticationLog { def storeAuthenticationAttempt(a: AuthenticationAttempt) { attempts.add(a) } }
  def master(factory: SessionFactory) = {
    val m = new DefaultSessionMaster(new ObjectRepository[Session](ObjectRepository.sessionNS, SharedStore)) {
      override def authenticationLog = log
    }
    m.setSessionFactory(factory)
    m
  }
  def logged(username: String, ok: Boolean) =
    // True when some recorded attempt has exactly this username and outcome; the name is matched
    // as typed, so an upper-cased login is looked for upper-cased.
    scala.collection.JavaConversions.collectionAsScalaIterable(attempts).exists(a => a.username == username && a.successful == ok)

  @Test def normalUserLogsInThroughSqlThenTheCacheAndOut() {
    val (user, _, _) = csopUser()
    val email = tx { NormalUser.find(user.id).get.primaryEmailAddress.address }
    SessionMaster.withOverride(master(new NormalUserSessionFactory)) {
      val password = registration().password
      // The address upper-cased still finds the user.
      val first = SessionMaster.login(UsernameAndPasswordCredentials(email.toUpperCase, password, "10.0.0.1")).get
      assertEquals(user.id, first.session.userId)
      assertEquals("10.0.0.1", first.session.remoteAddress)
      assertEquals(Some(first.session), SessionMaster.lookup(first.sessionId))
      assertTrue(logged(email.toUpperCase, true))
      // the login cache serves the next login
      CachedLogins.store(email, tx { NormalUser.fetchLoginCache(email) }.get)
      try {
        assertEquals(user.id, SessionMaster.login(UsernameAndPasswordCredentials(email, password, "x")).get.session.userId)
        assertEquals(None, SessionMaster.login(UsernameAndPasswordCredentials(email, "wrong-password", "x")))
        assertTrue(logged(email, false))
      } finally CachedLogins.remove(email)
      SessionMaster.logout(first.sessionId)
      assertEquals(None, SessionMaster.lookup(first.sessionId))
      // bind stores the same session under a new id that lookup then finds.
      val bound = SessionMaster.bind(first.session)
      assertEquals(Some(first.session), SessionMaster.lookup(bound.sessionId))
      SessionMaster.logout(bound.sessionId)
      // a disabled user is refused, also when the cache held the login
      CachedLogins.store(email, tx { NormalUser.fetchLoginCache(email) }.get)
      // Disabling the user is expected to drop the cached login too, as the next line checks.
      tx { NormalUser.find(user.id).get.disableUser }
      assertEquals(None, CachedLogins.find(email))
      assertEquals(None, SessionMaster.login(UsernameAndPasswordCredentials(email, password, "x")))
    }
  }

  @Test def systemUserLogsInThroughAuthlogicAndInactiveIsRefused() {
    val admin = adminUser(UserRolesEnum.RECON, UserRolesEnum.CS_SPECIALIST)
    val email = admin.emailAddress
    SessionMaster.withOverride(master(new SystemUserSessionFactory)) {
      val s = SessionMaster.login(UsernameAndPasswordCredentials(email, "s3cret-pass", "x")).get.session
      // Roles come back as lower-case names in the order shown, not the order passed to adminUser.
      assertEquals((admin.id, "AdminUser", List("cs_specialist", "recon")), (s.userId, s.userType, s.roles))
      assertEquals(None, SessionMaster.login(UsernameAndPasswordCredentials(email, "nope", "x")))
      tx { val a = AdminUser.find(admin.id).get; a.active = false; a.update() }
      // An inactive admin is refused with an AuthenticationException instead of a None result.
      try { SessionMaster.login(UsernameAndPasswordCredentials(email, "s3cret-pass", "x")); fail() }
      catch { case e: AuthenticationException => }
    }
  }

}
