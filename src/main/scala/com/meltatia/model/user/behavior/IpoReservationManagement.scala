/*
 * Lets a user withdraw or reconfirm an IPO reservation for an allocated offer, gated by the
 * offer's cached pricing window. Both public methods check the offer cache and the window times,
 * then try to insert a new opt-in or opt-out record in a read-write transaction. A constraint
 * violation is read as an existing record for this user and offer, which is loaded and then
 * converted, rejected with a specific exception, or reported as unknown. The mixing class supplies
 * `user`, and the companion object builds a user holding only an id and delegates to it.
 */
package com.meltatia.model.user.behavior

import org.hibernate.exception.ConstraintViolationException
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.IpoReservationOrder
import com.meltatia.model.user.NormalUser
import com.meltatia.model.ipo.IpoOptIn
import com.meltatia.model.offer.{AllocatedOffer, IpoOffer}
import com.meltatia.model.organization.Organization
import com.meltatia.util.logging.Logging
import com.meltatia.util.TimeSource
import com.meltatia.action.{AuditField, Audit}
import com.meltatia.cache.ipo.{IpoPricingDateCache, OfferCache}

trait IpoReservationManagement extends Logging {

    /**
     * getSimpleName yields "AllocatedOffer", so only cached offers whose offerType string equals
     * that name pass the checks below.
     */
    val offerType = classOf[AllocatedOffer].getSimpleName

    def user: NormalUser

    @Audit(category ="ipo", subcategory="reservation", description = "Withdraw IPO reservation.")
    def withdrawIpoReservation(@AuditField("offerId") offerId: String) {
        val offer = OfferCache.find(offerId).filter(_.offerType == offerType)
        if (offer.isEmpty) {
            throw new RuntimeException("IPO offer not found!")
        }
        val pricing = IpoPricingDateCache.find(offerId)
        val now = TimeSource.newDateTime
        // True only when pricing data exists, a close time exists, and that time is before now; a
        // missing offer pricing or close time counts as still open.
        val hasClosed = pricing.flatMap(pr => pr.pricingWindowClosesAt.map(TimeSource.newDateTime(_).isBefore(now))).getOrElse(false)

        if (hasClosed) {
            throw new IpoWindowClosedException()
        }
        // False when there is no pricing data or no open time, so such offers take the
        // before-window path at the end.
        val hasOpened = pricing.flatMap(pr => pr.pricingWindowOpensAt.map(TimeSource.newDateTime(_).isBefore(now))).getOrElse(false)

        val userId = user.id
        try {
            // Inserts an OPT_OUT record; a duplicate for this user and offer surfaces as
            // ConstraintViolationException.
            Hibernate.txReadWrite { createOptIn(offerId, userId, optOut =  true) }
        } catch {
            case e: ConstraintViolationException => {
                // Already opt-in / opt-out record
                val ipoOptIn = Hibernate.txNestable { IpoOptIn.find(userId, offerId).get }
                ipoOptIn.opt match {
                    case None => {
                        debug("User can't withdraw.  Has an IPO opt-in/out record, but no or incorrect value! IpoOptIn id = %s".format(ipoOptIn.id))
                        throw new RuntimeException("Unknown withdraw exception.")
                    }
                    case Some(IpoOptIn.OPT_OUT) => {
                        debug("User %s has already withdrawn.  Can't do it again.".format(user.id))
                        throw new IpoAlreadyWithdrawnException(ipoOptIn.id)
                    }
                    // A prior reconfirmation is flipped to opt-out in its own transaction rather
                    // than rejected.
                    case Some(IpoOptIn.OPT_IN) => {
                        debug("User %s had already reconfirmed.  Changing it to be a withdrawal.".format(user.id))
                        Hibernate.txReadWrite {
                            withdrawOptIn(ipoOptIn)
                        }
                    }
                }
            }
        }

        // Before the window opens the reservation order itself is withdrawn; once it has opened,
        // only the opt-out record is kept.
        if (!hasOpened) {
            // Pricing Window isn't open yet.  Withdraw them now.
            Hibernate.txReadWrite {
                // Reloads the user so the reservation lookup sees current persisted state.
                user.refresh()
                withdrawReservation(user, offerId)
            }
        }
    }

    @Audit(category ="ipo", subcategory="reservation", description = "Reconfirm IPO reservation.")
    def reconfirmIpoReservation(@AuditField("offerId") offerId: String) {
        val offer = OfferCache.find(offerId).filter(_.offerType == offerType)
        if (offer.isEmpty) {
            throw new RuntimeException("IPO offer not found!")
        }
        val pricing = IpoPricingDateCache.find(offerId)
        val now = TimeSource.newDateTime
        val hasClosed = pricing.isDefined && pricing.get.pricingWindowClosesAt.isDefined &&
            TimeSource.newDateTime(pricing.get.pricingWindowClosesAt.get).isBefore(now)

        if (hasClosed) {
            throw new IpoWindowClosedException()
        }
        val hasOpened = pricing.isDefined && pricing.get.pricingWindowOpensAt.isDefined &&
                TimeSource.newDateTime(pricing.get.pricingWindowOpensAt.get).isBefore(now)

        // Reconfirming needs the window to be open: closed is rejected above, and not-yet-open is
        // rejected with the same exception in the else branch.
        if (hasOpened) {
            val userId = user.id
            try {
                // A successful insert ends the method here, so the catch is the only way to reach
                // the code below.
                return Hibernate.txReadWrite { createOptIn(offerId, userId) }
            } catch {
                case e: ConstraintViolationException => {
                    // Already opt-in / opt-out record
                    val ipoOptIn = Hibernate.txReadOnly {IpoOptIn.find(userId, offerId)}

                    if (ipoOptIn.isDefined) {
                        ipoOptIn.get.opt match {
                            case Some(t) if t == IpoOptIn.OPT_OUT => {
                                debug("User %s has already withdrawn.  Can't reconfirm.".format(user.id))
                                throw new IpoAlreadyWithdrawnException(ipoOptIn.get.id)
                            }
                            case Some(t) if t == IpoOptIn.OPT_IN => {
                                debug("User %s has already reconfirmed.  Can't reconfirm more than once.".format(user.id))
                                throw new IpoAlreadyReconfirmedException(ipoOptIn.get.id)
                            }
                            case None => {
                                debug("User can't reconfirm.  Has an IPO opt-in/out record, but no or incorrect value! IpoOptIn id = %s".format(ipoOptIn.get.id))
                                throw new RuntimeException("Unknown reconfirm exception.")
                            }
                        }
                    }
                    // Reached when the violation occurred but no record can be found for this user
                    // and offer.
                    debug("User %s can't reconfirm.  But no existing IPO opt-in status either!".format(userId))
                    throw new RuntimeException("Unknown reconfirm exception.")
                }
            }
        }
        else {
            throw new IpoWindowClosedException()
        }
    }

    private def withdrawOptIn(optIn: IpoOptIn) {
        // Reloads the record before changing it, so the opt-out is applied to its latest stored
        // state.
        optIn.refresh()
        optIn.optOut()
    }

    /**
     * Saves an opt-in that references stub offer and user objects carrying only ids (plus the
     * cached organisation name) instead of loaded entities. With the default beforePricingWindow
     * of false, the alert gets true as its second argument and the reservation is left alone.
     */
    private def createOptIn(offerId: String, userId: String, optOut: Boolean = false, beforePricingWindow: Boolean = false): IpoOptIn = {
        val cachedOffer = com.meltatia.cache.ipo.OfferCache.findNoTx(offerId).get
        val offer = new IpoOffer
        offer.setId(offerId)
        offer.organization = new Organization
        offer.organization.name = cachedOffer.orgName
        val user = new NormalUser
        user.setId(userId)
        val optIn = new IpoOptIn
        optIn.setOpt(Some(if (optOut) IpoOptIn.OPT_OUT else IpoOptIn.OPT_IN))
        optIn.setOffer(offer)
        optIn.setUser(user)
        optIn.save()
        if (optOut) {
            user.createActiveWithdrawAlert(offer, !beforePricingWindow)
        } else {
            user.createActiveReconfirmAlert(offer, !beforePricingWindow)
        }
        // Only here are the real organisation and user loaded, because withdrawing the reservation
        // needs stored data rather than stubs.
        if (optOut && beforePricingWindow) {
            offer.organization = Organization.find(cachedOffer.orgId).get
            val storedUser: NormalUser = NormalUser.find(userId).get
            withdrawReservation(storedUser, offerId)
        }
        optIn
    }

    private def withdrawReservation(user: NormalUser, offerId: String) {
        // Throws if the user has no reservation order for this offer, which fails the enclosing
        // transaction.
        val reservation: IpoReservationOrder = user.findIpoReservationOrderForOffer(offerId).getOrElse { throw new RuntimeException("User doesn't have a reservation for this IPO.")}
        reservation.withdraw()
    }
}

object IpoReservationManagement {

    /**
     * Builds a user with only its id set and calls that user's own method, which reads `user.id`
     * and reloads the rest where needed.
     */
    def withdrawIpoReservation(userId: String, offerId: String) {
        val user = new NormalUser
        user.id = userId
        user.withdrawIpoReservation(offerId)
    }
    def reconfirmIpoReservation(userId: String, offerId: String) {
        val user = new NormalUser
        user.id = userId
        user.reconfirmIpoReservation(offerId)
    }
}
