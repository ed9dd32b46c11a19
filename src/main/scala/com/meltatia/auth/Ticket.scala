package com.meltatia.auth

import com.meltatia.store.Storable

/** Stored when single use authentication has been requested.
 */
class Ticket[A <: Payload](val id: String, val payload: A) extends Storable
