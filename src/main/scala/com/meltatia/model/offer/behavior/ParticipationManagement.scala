/*
 * Manages an offer's audience: whitelist entries are saved one per email or deleted in one
 * statement, and the privacy flag is saved when set. Eligibility needs a verified user and, for a
 * private offer, a whitelist row matching the user's primary email. The companion's check accepts
 * either a live Offer or a CacheableOffer. participationSummary counts and sums reservation
 * invoices in five listed states.
 */
package com.meltatia.model.offer.behavior

import com.meltatia.cache.ipo.CacheableOffer
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.invoice.IpoReservationOrder
import com.meltatia.model.offer.{WhitelistedEmail, Offer}
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.user.NormalUser
import com.meltatia.util.Money

import scala.collection._
import com.meltatia.util.Money._

trait ParticipationManagement {
  def offer: Offer

  def addToWhitelist(emails: Seq[String]) {
    for (e <- emails) {
      val email = new WhitelistedEmail()
      email.offerId = offer.id
      email.email = e
      email.save
    }
  }

  def removeFromWhitelist(emails: Seq[String]) {
    // With nothing to remove, no delete statement reaches the database.
    if (emails.size == 0) return

    Querulous.execute("delete from white_listed_emails where offer_id = ? and email in ( ? )", offer.id, emails)
  }

  def setPrivate(isPrivate: Boolean) {
    offer.isPrivate = isPrivate
    offer.save
  }

  def canParticipate(user: NormalUser): Boolean = {
    ParticipationManagement.canParticipateImpl(offer, user)
  }

  def participationSummary: IpoParticipationSummary = {
    val query = """
      SELECT COUNT(id), SUM(total_dollar_amount)
      FROM invoices
      WHERE offer_id = ?
        AND type = ?
        AND state IN (?)
      """
    val orderType = classOf[IpoReservationOrder].getSimpleName
    val states = List(InvoiceState.unverified, InvoiceState.prefill, InvoiceState.pending, InvoiceState.funded, InvoiceState.released).map(_.toString)
    // An aggregate without GROUP BY yields one row even when no invoice matches, so head finds a
    // row; a null SUM then becomes Money(0).
    val (participants, totalReserved) = Querulous.select(query, offer.id, orderType, states) {
      row =>
        val count = Option(row.getInt(1)).getOrElse(0)
        val sum = Option(row.getBigDecimal(2)).map(Money(_)).getOrElse(Money(0))
        (count, sum)
    }.head

    IpoParticipationSummary(participants, totalReserved)
  }
}

object ParticipationManagement {
  /**
   * Can the given user subscribe to the given offer?
   */
  def canParticipate(offer: CacheableOffer, user: NormalUser) = canParticipateImpl(offer, user)

  def canParticipateImpl(offer: Any, user: NormalUser) = {
    // There is no default case, so any other argument type throws MatchError.
    val (offerId, isPrivate) = offer match {
      case o: Offer => (o.id, o.isPrivate)
      case o: CacheableOffer => (o.id, o.isPrivate)
    }
    // Short-circuits: unverified users fail without a query, and public offers never consult the
    // whitelist.
    user.verified && (!isPrivate || canParticipateInPrivateOffer(offerId, user.primaryEmailAddress.address))
  }

  private def canParticipateInPrivateOffer(offerId: String, email: String) = {
    // True only when a row matches both this email and this offer id.
    WhitelistedEmail.findByProperty(Array(("email"->email),("offerId"->offerId) ): _*).isDefined
  }
}
