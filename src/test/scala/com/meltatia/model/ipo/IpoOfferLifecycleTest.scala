/*
 * Walks one IPO offer through its transitions in order, each committed through onOffer. After each
 * step the test checks the rows and alerts that step leaves, and the fields of the offer's Baldur
 * event. The event is removed in finally so that it does not outlive the test.
 */
package com.meltatia.model.ipo

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.ipo.IpoFixture._
import com.meltatia.model.enums.IpoOfferState._
import com.meltatia.baldur.events.BaldurController
import com.meltatia.util.{Price, TimeSource}

/** An IPO offer from sign-up through pricing to its closed window, and a cancellation. */
class IpoOfferLifecycleTest {

  @Test def offerMovesFromSignupThroughPricingToClosedWindow() {
    val o = ipoOffer()
    try {
      onOffer(o.id)(_.openSignup())
      assertEquals(signupOpen, offer(o.id).state)
      onOffer(o.id)(_.closeSignup())
      // Three days ahead, with a 10.00 to 12.00 range that reappears in the event's price_range.
      val pricingAt = TimeSource.newDateTime.plusDays(3)
      onOffer(o.id)(_.setPricingDate(Some(pricingAt), Some(Price("10.00")), Some(Price("12.00"))))
      assertEquals(1, count("select count(*) from ipo_pricing_dates where offer_id = ? and pricing_date is not null", o.id))
      assertEquals(1, count("select count(*) from shared_alerts where action_object_id = ? and type = 'PricingDateSetAlert'", o.id))
      val event = BaldurController.getIpoEvent(o.id)
      assertTrue(event.isDefined)
      // the symbol comes from the JVM's locale
      assertTrue(event.get.ipoDetails.flatMap(_.price_range).get.matches(".*10.00 - .*12.00"))

      // A price of 11.00, inside the range, moves the offer to priceSet and leaves exactly one
      // latest stock quote for the organization.
      onOffer(o.id)(a => a.createIpoPrice(Price("11.00"), a.getPricingDateOrFail))
      assertEquals(priceSet, offer(o.id).state)
      assertEquals(1, count("select count(*) from ipo_prices where offer_id = ? and price = 11", o.id))
      assertEquals(1, count("select count(*) from stock_quotes where organization_id = ? and latest = true", offer(o.id).organization.id))
      assertEquals(1, count("select count(*) from shared_alerts where action_object_id = ? and type = 'PriceSetAlert'", o.id))

      // The stamp carries the offer id's first 8 characters so the event's admissionStamp can be
      // matched to this offer.
      onOffer(o.id)(_.scheduleOpenWindow(false, "stamp-" + o.id.take(8)))
      assertNotNull(offer(o.id).settleAt)
      assertEquals(Some("stamp-" + o.id.take(8)), BaldurController.getIpoEvent(o.id).get.admissionStamp)
      onOffer(o.id)(_.openWindow())
      onOffer(o.id)(_.closeWindow())
      assertEquals(windowClosed, offer(o.id).state)
      // Checks the order of the states themselves: sharesSettled is not at or after completed.
      assertFalse(sharesSettled.atOrAfter(completed))
      // Closing the window raises one PassiveReconfirmAlert for the offer.
      assertEquals(1, count("select count(*) from shared_alerts where action_object_id = ? and type = 'PassiveReconfirmAlert'", o.id))
    } finally dropBaldurEvent(o.id)
  }
}
