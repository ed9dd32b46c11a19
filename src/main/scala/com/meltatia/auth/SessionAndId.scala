/*
 * Pairs a Session with its session id; login and bind return this pair.
 */
package com.meltatia.auth

case class SessionAndId(sessionId: String, session: Session)
