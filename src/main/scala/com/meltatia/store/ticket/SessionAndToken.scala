/*
 * Bundles a session with its token string as one JSON-capable payload.
 */
package com.meltatia.store.ticket

import com.meltatia.util.Jsonable
import com.meltatia.auth.Payload

import com.meltatia.auth.Session

case class SessionAndToken(session: Session, token: String) extends Payload with Jsonable
