/*
 * Drives IPO offers through their state machine with the IpoFixture helpers, each transition in
 * its own transaction. It then checks by SQL counts what allocation and cancellation leave in
 * invoices, trade_infos, ipo_allocations, q_processes, plans and shared_alerts. Cancellation
 * finishes asynchronously, so its test polls the process table before asserting. Tests that price
 * an offer remove its Baldur event in finally, so the event does not outlive the test.
 */
package com.meltatia.model.ipo

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.ipo.IpoFixture._
import com.meltatia.model.enums.IpoOfferState._
import com.meltatia.baldur.events.{BaldurController, EventController}
import com.meltatia.util.{Price, TimeSource}

/** allocateShares runs the three multi-step processes over Camel; cancelOffer cancels reservations. */
class IpoAllocationTest {

  /** Drives a signed-up offer to a closed window priced at the given price. */
  def closeWindow(id: String, price: String) {
    // Each call commits separately and follows the order the state machine accepts: signup closed,
    // a pricing date with a 9.00 to 11.00 range, a price, a scheduled and then opened window, and
    // finally a closed window.
    onOffer(id)(_.closeSignup())
    onOffer(id)(_.setPricingDate(Some(TimeSource.newDateTime), Some(Price("9.00")), Some(Price("11.00"))))
    // The price is tied to the pricing date committed just before, read back through
    // getPricingDateOrFail.
    onOffer(id)(a => a.createIpoPrice(Price(price), a.getPricingDateOrFail))
    onOffer(id)(_.scheduleOpenWindow(false, "s"))
    onOffer(id)(_.openWindow())
    onOffer(id)(_.closeWindow())
  }

  @Test def allocateSharesEndsInTradeInfoBuyOrdersAndAllocatedOffer() {
    // 50 shares at 12.00 are worth 600.00, more than the 350.00 of the two funded reservations, so
    // neither is cut back.
    val o = ipoOffer(shares = 50L)
    try {
      onOffer(o.id)(_.openSignup())
      // Three users reserve 100.00, 250.00 and 1000.00; only the first two are then funded.
      val users = List("100.00", "250.00", "1000.00").map(a => IpoUsers.reserve(o.id, a))
      users.take(2).foreach(IpoUsers.fund(o.id, _))
      closeWindow(o.id, "12.00")
      val org = offer(o.id).organization.id
      val result = offer(o.id).allocateShares()
      assertEquals(sharesAllocated, offer(o.id).state)
      assertEquals(1, result.size)
      // the unfunded reservation is discarded, the funded two released into buy orders
      assertEquals(1, count("select count(*) from invoices where offer_id = ? and type = 'IpoReservationOrder' and state = 'discarded'", o.id))
      assertEquals(2, count("select count(*) from invoices where offer_id = ? and type = 'IpoReservationOrder' and state = 'released'", o.id))
      // An allocation row is written for all three reservations, the discarded one included.
      assertEquals(3, count("select count(*) from ipo_allocations where offer_id = ?", o.id))
      // 50 shares at 12.00: each funded reservation gets its full amount, 8.33 and 20.83 shares
      assertEquals(1, count("select count(*) from trade_infos where organization_id = ? and shares = 29.16 and finalized_at is not null", org))
      // their buy orders, and plan_investment's from its cash account for the 0.84 share up to 30 whole shares
      assertEquals(3, count("select count(*) from invoices where offer_id = ? and type = 'BuyOrder' and state = 'holding'", o.id))
      // The plan's order is 30 − 29.16 = 0.84 share at 12.00, which gives 10.08.
      assertEquals(1, count("select count(*) from invoices where offer_id = ? and type = 'BuyOrder' and user_type = 'AccountingUser' and total_dollar_amount = 10.08", o.id))
      // By the time allocateShares returns, none of the organization's processes is unfinished and
      // every plan is active.
      assertEquals(0, count("select count(*) from q_processes where organization_id = ? and state <> 'finished'", org))
      assertEquals(0, count("select count(*) from plans where organization_id = ? and state <> 'active'", org))
      // the buy orders' transactions were made effective
      def buyTx(effective: String) = count("select count(*) from transactions t join invoice_line_items l on t.creator_id = l.id " +
        "join invoices i on l.invoice_id = i.id where i.offer_id = ? and i.type = 'BuyOrder' and t.effective_time is " + effective, o.id)
      // Transactions exist for the buy orders, and none of them lacks an effective time.
      assertTrue(buyTx("not null") > 0)
      assertEquals(0, buyTx("null"))
    } finally dropBaldurEvent(o.id)
  }

  @Test def cancelOfferCancelsReservationsThroughTheCancellationProcess() {
    val o = ipoOffer()
    try {
      onOffer(o.id)(_.openSignup())
      // The pricing date is set five days ahead while signup is open, and the reservation is made
      // after it.
      onOffer(o.id)(_.setPricingDate(Some(TimeSource.newDateTime.plusDays(5))))
      val user = IpoUsers.reserve(o.id, "250.00")
      offer(o.id).cancelOffer()
      assertEquals(canceled, offer(o.id).state)
      val org = offer(o.id).organization.id
      // Cancellation completes on the process queue, so the test polls every 200 ms for up to 30
      // seconds until no process of the organization is queued or active. If the deadline passes
      // first, the assertions below report the failure.
      val deadline = System.currentTimeMillis + 30000
      while (count("select count(*) from q_processes where organization_id = ? and state in ('queued','active')", org) > 0 && System.currentTimeMillis < deadline) Thread.sleep(200)
      assertEquals(1, count("select count(*) from invoices where offer_id = ? and type = 'IpoReservationOrder' and state = 'canceled'", o.id))
      assertEquals(1, count("select count(*) from shared_alerts where action_object_id = ? and type = 'OfferCancelledAlert'", o.id))
      // the stored event, read as a plain Event (IpoEvent leaves the flag out)
      assertEquals(Some(true), new EventController(BaldurController.pool).getEvent(o.id).flatMap(_.cancelled))
    } finally dropBaldurEvent(o.id)
  }

  @Test def allocationIsRefusedBeforeTheWindowHasClosed() {
    val o = ipoOffer()
    onOffer(o.id)(_.openSignup())
    // Keeps the RuntimeException so its message can be compared.
    val e = try { offer(o.id).allocateShares(); null } catch { case e: RuntimeException => e }
    // Allocation stops at its first step, the discard. The offer stays in signupOpen, and the
    // discard process is recorded as failed.
    assertEquals("Allocation failed on discard step.", e.getMessage)
    assertEquals(signupOpen, offer(o.id).state)
    assertEquals(1, count("select count(*) from q_processes where organization_id = ? and end_point = 'seda:handle_ipo_discard' and state = 'failed'", offer(o.id).organization.id))
  }
}
