package com.meltatia.store.ticket

import com.meltatia.util.logging.Logging
import com.meltatia.util.IdFactory
import com.meltatia.store.{ ObjectRepository, Store }
import com.meltatia.auth.{Payload, Ticket }

class TicketMaster[A <: Payload](namespace : String, underlying : Store)
  extends ObjectRepository[Ticket[A]](namespace, underlying) with IdFactory with Logging
 {

  /**
   * Create and return a new ticket that contains the given request payload.
   *
   * @param payload The request payload.
   *
   * @return The new ticket.
   */
  def issueTicket(payload: A) = {
    val ticketId = generateId
    val ticket = new Ticket(ticketId, payload)
    // Stored before returning, so the issued id can later be validated.
    store(ticketId, ticket)
    debug("issuing new ticket, %s, with payload, %s".format(ticketId, payload.toString))
    ticket
  }

  /**
   * Validate that the given ticket id was once issued and has not yet been validated. If valid, the
   * ticket is returned. Otherwise None. Note that this statement has side effects; it ensures that the
   * given ticket can be validated only once.
   *
   * @param ticketId The ticket to validate.
   *
   * @return The ticket if valid, otherwise None.
   */
  def validate(ticketId: String)(implicit m: Manifest[Ticket[A]]) = {
 
    debug("validating ticket, %s [%s]".format(ticketId, m.toString))

    find(ticketId) match {
      // The type argument is erased, so this only checks that the stored object is a Ticket.
      case Some(t: Ticket[A]) => {
        debug("validate: found ticket %s".format(t.id))
        // Removal is what enforces single use: only the caller whose remove succeeds gets the
        // ticket.
        if (remove(t.id)) {
          Some(t)
        } else {
          warn("validate: ticket, %s, was already validated!".format(t.id))
          None
        }
      }
      // Unknown ids yield None without a warning.
      case _ => None
    }
  }
}
