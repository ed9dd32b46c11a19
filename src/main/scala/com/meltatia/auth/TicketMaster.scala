package com.meltatia.auth

import com.meltatia.store.SharedStore
import com.meltatia.store.ObjectRepository
import com.meltatia.util.IdFactory
import com.meltatia.util.logging.Logging

/** An authenticator granting single-use access tokens, aka, tickets.
 */
class TicketMaster[A <: Payload](private val repository: ObjectRepository[Ticket[A]])
	extends IdFactory with Logging {

  /** Generates a new ticket for the given payload.
   */
  def issueTicket(payload: A): Ticket[A] = {
    val ticketId = generateId
    val ticket = new Ticket(ticketId, payload)
    // The ticket is stored under the same id it carries, so validate can find it by that id.
    repository.store(ticketId, ticket)
    debug("issuing new ticket, %s, with payload, %s".format(ticketId, payload.toString))
    ticket
  }
  
  /** Looks up a ticket based on its ID.  If the ticket is found
   *  it is deleted (single use) and returned.
   *  If not found None is returned.
   */
  def validate(ticketId: String)(implicit m: Manifest[Ticket[A]]): Option[Ticket[A]] = {
    debug("validating ticket, %s".format(ticketId))
    repository.find(ticketId) map { ticket =>
      debug("valid ticket found!")
      // Removing on the first find makes the ticket single use, so a second validate with that id
      // returns None.
      repository.remove(ticket.id)
      ticket
    }
  }
}

/**
 * Shared instance for string payloads, kept in the ticket namespace of the shared store.
 */
object TicketMaster extends TicketMaster[StringPayload](
    new ObjectRepository[Ticket[StringPayload]](ObjectRepository.ticketNS, SharedStore)) {

  /**
   * The name of the parameter used on a URL to pass the ticket.
   */
  val paramName = "ticket"
}
