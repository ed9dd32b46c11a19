package com.meltatia.queue.camel.consumer

import org.apache.camel.Body
import com.meltatia.model.enums.IpoOfferState
import com.meltatia.util.Formatting
import com.meltatia.util.TimeSource
import com.meltatia.util.TimeSource._
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.offer.IpoOffer
import com.meltatia.model.offer.AllocatedOffer._
import com.meltatia.model.ipo.IpoPricingDate
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.config.CoreConfig

/**
 * A job which checks the state of each ipo offer,
 * and if its time, moves the offer from one state to the next.
 */
class IpoOfferStateMonitorJob extends JobEndPoint with Formatting {

  protected def execute(@Body message: String): Any = {

    Hibernate.txReadWrite {

      val offers = AllocatedOffer.findAllByProperty()

      info("Offer monitor run")

      for (offer <- offers) {
        // Catching per offer lets one failing offer be logged while the remaining offers are still
        // processed, and keeps the exception out of the transaction.
        try {
          changeState(offer)
        } catch {
          case ex: Exception => error("IpoOfferStateMonitor: ", ex)
        }
      }
    }

    "received ipo offer state monitor message "
  }

  def sendReminderEmail(offer: IpoOffer) {
    info("sending ipo offer reminder email for offer %s".format(offer.toString()))

    val reminderDaysBeforePricing = 2

    val pricingDate = IpoPricingDate.findOfferPricingDate(offer.id)

    pricingDate map { pd =>
      val now = TimeSource.newDateTime
      // Example: pricing at day 10 09:00 gives a reminder at day 8 09:00; with a 300-second
      // interval, only a run starting after 08:55 and before 09:00 sends it.
      val nextRunTime = now.plusSeconds(CoreConfig.ipoOfferStateMonitorInterval)
      // notify 2 days before  
      val reminderTime = pd.getPricingDate().minusDays(reminderDaysBeforePricing)

      // is the event about to start? Its time to notify the client.
      if (reminderTime.isAfter(now) && reminderTime.isBefore(nextRunTime)) {
        // only the run whose interval crosses the reminder time sends it, so the message goes out just once for the offer.
        offer.sendReminderEmail() 
      }
    }

    info("ipo offer reminder email sent for offer %s".format(offer.toString()))
  }

  def changeState(offer: AllocatedOffer) {
    info("changing the state of ipo offer %s".format(offer.toString()))

    if (offer.state == IpoOfferState.start) {
      // A null signupOpensAt leaves the offer in start.
      if (offer.signupOpensAt != null && offer.signupOpensAt.isBeforeTimeSourceNow) {
        offer.openSignup()
      }
    }

    if (offer.state == IpoOfferState.signupOpen) {
      if (offer.signupClosesAt != null && offer.signupClosesAt.isBeforeTimeSourceNow) {
        offer.closeSignup()
      }
    }

    // The else-if allows at most one pricing-window transition per run.
    if (offer.state == IpoOfferState.priceSet) {
      // A missing pricing date makes get throw; the caller's per-offer catch logs it and this
      // offer stays in priceSet.
      val pricingDate: IpoPricingDate = IpoPricingDate.findOfferPricingDate(offer.id).get
      if (pricingDate.getPricingStart() != null && pricingDate.getPricingStart().isBeforeTimeSourceNow) {
        offer.openWindow()
      }
    } else if (offer.state == IpoOfferState.windowOpen) {
      val pricingDate: IpoPricingDate = IpoPricingDate.findOfferPricingDate(offer.id).get

      if (pricingDate.getPricingEnd() != null && pricingDate.getPricingEnd().isBeforeTimeSourceNow) {
        offer.closeWindow()
      }
    }

    info("changed the state of ipo offer %s".format(offer.toString()))
  }
}
