/*
 * Forwards every SessionMaster operation to target, supplied through Overridable. The state these
 * calls change, such as the cookie key, expiration and bound factory, therefore lives in the
 * target and not here.
 */
package com.meltatia.auth

import com.meltatia.queue.Overridable 

trait DelegatingSessionMaster extends SessionMaster with Overridable[SessionMaster] {

    override def defaultLoginPath(session: Session) = target.defaultLoginPath(session)

    def authCookie = target.authCookie

    def bind(session: Session): SessionAndId = target.bind(session)

    def authenticationLog: AuthenticationLog = target.authenticationLog

    override def setAuthCookie(key: String) {
        target.setAuthCookie(key)
    }

    override def login(credentials: Credentials): Option[SessionAndId] = target.login(credentials)

    override def setExpiration(expiration: Int) = target.setExpiration(expiration)

    override def setSessionFactory(sessionFactory: SessionFactory) = target.setSessionFactory(sessionFactory)

    override def logout(sessionId: String) = target.logout(sessionId)

    override def lookup(sessionId: String): Option[Session] = target.lookup(sessionId)

    override def toKey(key: String) = target.toKey(key)

    /**
     * Reports the target's default, not the expiration last passed to setExpiration.
     */
    override def defaultSessionTimeout = target.defaultSessionTimeout
}
