/*
 * Manages login sessions: a SessionFactory, registered once through setSessionFactory, checks
 * credentials and builds sessions. This class stores each session in an ObjectRepository under an
 * id, with the current expiration as its lifetime, and later finds or removes it by that id. Bind
 * and login are the two paths that store a session, and login also records the attempt in the
 * authentication log. Login and defaultLoginPath throw until a factory is registered, so
 * setSessionFactory must be called first.
 */
package com.meltatia.auth

import com.meltatia.util.{IdFactory, TimeSource}
import net.liftweb.util.TimeHelpers._
import com.meltatia.store.{SharedStore, ObjectRepository}

object DefaultSessionMaster {
  /**
   * Each call builds a new master over a repository in the session namespace of SharedStore.
   */
  def getNewDefaultSessionMaster = new DefaultSessionMaster(new ObjectRepository[Session](ObjectRepository.sessionNS, SharedStore))
}

class DefaultSessionMaster(protected var repository: ObjectRepository[Session]) extends SessionMaster with IdFactory {

    /**
     * Goes from None to Some at most once, because setSessionFactory refuses to replace a bound
     * factory.
     */
    protected var sessionFactory: Option[SessionFactory] = None

    /**
     * Read by bind and login when storing, so a change through setExpiration affects only sessions
     * stored afterwards.
     */
    private var expiration = defaultSessionTimeout

    private var _authCookie = "l3"

    val defaultAuthLog: AuthenticationLog = new DefaultAuthenticationLog

    /**
     * Lift time spans divide as milliseconds, so 600000 / 1000 gives 600 seconds. Bind and
     * login pass the configured expiration to the store as the session's lifetime.
     */
    def defaultSessionTimeout = ((10 minutes) / (1 second)).toInt

    def defaultLoginPath(session: Session): String = {
        sessionFactory match {
            case Some(f) => f.defaultLoginPath(session)
            case None => throw new RuntimeException("Unable to determine defaultLoginPath: No SessionFactory specified.  Perhaps you need to call SessionMaster.setSessionFactory first?")
        }
    }

    def authCookie = _authCookie

    /**
     * Stores the session under an id from generateId, without the factory or the authentication
     * log.
     */
    def bind(session: Session): SessionAndId = {
        val sessionId = this.generateId
        repository.store(sessionId, session, expiration)
        new SessionAndId(sessionId, session)
    }

    def setAuthCookie(key: String) {
        if (key == null) {
            throw new RuntimeException("Unable to set session cookie key: cannot set a null cookie key")
        }
        info("setting sessionCookieKey to %s" format key)
        _authCookie = key;
    }

    def login(credentials: Credentials): Option[SessionAndId] = {
        def handleInvalidLogin: Option[SessionAndId] = {
            debug ("username and password didn't match for user, %s" format credentials.toString)

            trackLogin(credentials, false) // track failed login attempt

            None
        }

        def handleValidLogin(sessionAndId: SessionAndId) = {
            debug("creating new session, %s, for user, %s" format(sessionAndId.sessionId, credentials.toString))

            // The stored key is the id the factory returned with the session, not one from
            // generateId.
            repository.store(sessionAndId.sessionId, sessionAndId.session, expiration)
            trackLogin(credentials, true)

            Some(sessionAndId)
        }

        def handleLogin(factory: SessionFactory): Option[SessionAndId] = {
            val result = factory.login(credentials)
            result match {
                case Some(s) => handleValidLogin(s)
                case _ => handleInvalidLogin
            }
        }

        def usage = throw new RuntimeException("SessionMaster called without first registering a SessionFactory")

        // body
        debug("attempting to log in user, %s" format credentials.toString) // be sure not to reveal actual passwords in plain text in logs, etc.

        sessionFactory match {
            case Some(f) => handleLogin(f)
            case None => usage
        }
    }

    /**
     * Only username-and-password credentials are recorded; any other kind is logged as an error
     * instead. Writes go through authenticationLog, so an override of that method receives them.
     */
    def trackLogin(credentials: Credentials, successful: Boolean) {
        credentials match {
            case c:UsernameAndPasswordCredentials =>
                val attempt = new AuthenticationAttempt (
                    when    = TimeSource.newDateTime
                ,   username= c.username
                ,   successful = successful
                ,   remoteAddress = Option(c.remoteAddress)
                )

                authenticationLog.storeAuthenticationAttempt(attempt)

            case _ =>
                error("Unable to track login for credentials: %s" format credentials.toString)
        }
    }

    def setExpiration(expiration: Int) {
       this.expiration = expiration
    }

    /**
     * A second call throws and names the class of the factory already bound, even if the same
     * factory is passed again.
     */
    def setSessionFactory(sessionFactory: SessionFactory) {
        def bindSessionFactory(f: SessionFactory) = {
            info("SessionMaster#sessionFactory assigned to %s" format f.getClass().getCanonicalName())
            this.sessionFactory = Some(f)
        }

        this.sessionFactory match {
            case Some(f) => throw new RuntimeException("ERROR: Illegal attempt to rebind SessionMaster#sessionFactory.  Already bound to %s" format f.getClass().getCanonicalName())
            case None => bindSessionFactory(sessionFactory)
        }

    }

    /**
     * Only the repository entry is removed; nothing is written to the authentication log.
     */
    def logout(sessionId: String) {
        repository.remove(sessionId)
    }

    def lookup(sessionId: String): Option[Session] = {
        repository.find(sessionId);
    }

    // NOTE: override this, if you want a different authenticationLog implementation
    def authenticationLog: AuthenticationLog = defaultAuthLog

    def toKey(key: String) = repository.toKey(key)
}
