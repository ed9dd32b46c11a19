/*
 * Decides whether the mixed-in offer can be bought right now by dispatching on its concrete type.
 * Every offer needs purchasing enabled for its organization and must be inside its start/end
 * window. Allocated offers must also be in a state before priceSet, inside the signup window, and
 * under the participant cap. Each failed check logs its reason at info level and returns false.
 */
package com.meltatia.model.offer.behavior

import org.joda.time.DateTime

import com.meltatia.model.enums.IpoOfferState
import com.meltatia.model.offer.{AllocatedOffer, CsopOffer, Offer}
import com.meltatia.util.TimeSource._
import com.meltatia.util.logging.Logging

trait OfferManagement extends Logging {
  def offer: Offer

  def isOpenForPurchase: Boolean = offer match {
    case allocated: AllocatedOffer => allocatedOpenForPurchase(allocated)
    case csop: CsopOffer => openForPurchase(csop)
    // Offers that are neither allocated nor CSOP throw instead of returning false.
    case _ => throw new RuntimeException("What kind of (offer) sorcery is this?")
  }

  private def openForPurchase(o: Offer): Boolean = {
    if (! o.organization.purchaseEnabled) { info("Org purchasing disabled: %s".format(o.organization.name)) ; return false }
    if (! inDateInterval(o.startAt, o.endAt)) { info("Offer %s closed: %s - %s".format(o.organization.name, o.startAt, o.endAt)) ; return false }

    true
  }

  private def allocatedOpenForPurchase(allocated: AllocatedOffer): Boolean = {
    if (!openForPurchase(allocated)) return false
    if (allocated.state.atOrAfter(IpoOfferState.priceSet)) return false
    if (! inDateInterval(allocated.signupOpensAt, allocated.signupClosesAt))  {info("Allocated offer %s signup closed: %s - %s"
    .format(allocated.organization.name, allocated.signupOpensAt, allocated.signupClosesAt)) ; return false}

    val signedUpUsers = allocated.countIpoReservationOrders()
    // The offer closes once the count reaches the cap: with maxParticipants 100, 100 reservation
    // orders already makes it unavailable.
    if ((signedUpUsers) >= allocated.maxParticipants) {
      info(("Allocated offer %s number of users %s " +
        " exceeds maximum %s").format(allocated.organization.name, signedUpUsers, allocated.maxParticipants))
      return false
    }

    return true
  }

  /**
   * A null bound makes the window count as closed.
   */
  private def inDateInterval(start: DateTime, end: DateTime): Boolean = {
    start != null && start.isBeforeTimeSourceNow &&
    end != null && end.isAfterTimeSourceNow
  }
}
