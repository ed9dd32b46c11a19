/*
 * Tests the time-driven transitions of IpoOfferStateMonitorJob. Fresh offers get signup and window
 * times around a fixed clock in 2000, and the job is run on one offer at a time, plus once over
 * Camel. monitor fakes now and runs changeState in one transaction, so each call is one run of the
 * job. priced takes an offer from signupClosed to priceSet and then rewrites its window, which
 * lets tests put the window before or after now. The last test reads the refusal messages of
 * transitions taken out of order.
 */
package com.meltatia.model.ipo

import org.junit.Test
import org.junit.Assert._
import org.joda.time.DateTime
import com.meltatia.model.ipo.IpoFixture._
import com.meltatia.model.enums.IpoOfferState
import com.meltatia.model.enums.IpoOfferState._
import com.meltatia.queue.camel.{Camel, IpoOfferStateMonitorServiceMessage}
import com.meltatia.queue.camel.consumer.IpoOfferStateMonitorJob
import com.meltatia.util.{Price, TimeSource}

/** IpoOfferStateMonitorJob moves offers on time; the state machine refuses transitions out of order. */
class OfferStateTimingTest {
  // Runs take place at a faked date in 2000, so only offers dated before it (these tests' own) move.
  val now = new DateTime(2000, 1, 3, 12, 0, 0, 0, TimeSource.easternTimeZone)

  /**
   * Sets both signup times and saves; passing null leaves the offer undated.
   */
  def datedOffer(opens: DateTime, closes: DateTime) = {
    val o = ipoOffer()
    onOffer(o.id) { a => a.signupOpensAt = opens; a.signupClosesAt = closes; a.save() }
    o.id
  }

  /** Prices the offer in signupClosed with the given window, leaving it in priceSet. */
  def priced(id: String, start: DateTime, end: DateTime) = {
    // Only the start is given here; the window's end is filled in after the price.
    onOffer(id)(a => a.setPricingDate(Some(start)))
    onOffer(id)(a => a.createIpoPrice(Price("10.00"), a.getPricingDateOrFail))
    // The window is rewritten after pricing, so the start and end given here are the ones the
    // monitor compares with now.
    onOffer(id)(a => a.getPricingDateOrFail.update(start = Some(start), end = Some(end)))
  }

  /**
   * One call is one run of the job on that offer at the fixed now.
   */
  def monitor(id: String) = TimeSource.withFakeNow(now) { onOffer(id)(new IpoOfferStateMonitorJob().changeState(_)) }

  @Test def theMonitorServiceOverCamelOpensAndClosesSignupOnceTheirTimesHavePassed() {
    val id = datedOffer(now.minusDays(20), now.minusDays(1))
    TimeSource.withFakeNow(now) {
      // The message carries now, and the job runs on a consumer thread, so the state is polled
      // every 200 ms for up to 30 seconds. The assertion after the loop reports a miss.
      Camel.enqueue(IpoOfferStateMonitorServiceMessage(now))
      val deadline = System.currentTimeMillis + 30000
      while (offer(id).state != signupClosed && System.currentTimeMillis < deadline) Thread.sleep(200)
    }
    assertEquals(signupClosed, offer(id).state)
  }

  @Test def signupMovesOnlyWhenItsTimesHavePassed() {
    // Opening tomorrow, opened yesterday, and no dates at all: only the offer whose open time has
    // passed moves. It stays signupOpen because its close is five days ahead.
    val notYet = datedOffer(now.plusDays(1), now.plusDays(5))
    val open = datedOffer(now.minusDays(1), now.plusDays(5))
    val undated = datedOffer(null, null)
    List(notYet, open, undated).foreach(monitor)
    assertEquals(start, offer(notYet).state)
    assertEquals(signupOpen, offer(open).state)
    assertEquals(start, offer(undated).state)
  }

  @Test def theWindowOpensAtItsStartAndClosesAtItsEndOnALaterRun() {
    // Signup opened 20 days ago and closed 10 days ago, so this first run takes the offer to
    // signupClosed, which priced requires.
    val id = datedOffer(now.minusDays(20), now.minusDays(10))
    monitor(id)
    try {
      // Both window times are already past, one and two hours before now.
      priced(id, now.minusHours(2), now.minusHours(1))
      // Although both times have passed, the first run only opens the window, and the second run
      // closes it.
      monitor(id)
      assertEquals(windowOpen, offer(id).state) // one window step per run
      monitor(id)
      assertEquals(windowClosed, offer(id).state)
      assertEquals(1, count("select count(*) from shared_alerts where action_object_id = ? and type = 'PassiveReconfirmAlert'", id))
    } finally dropBaldurEvent(id)
  }

  @Test def aWindowNotYetStartedStaysPriced() {
    val id = datedOffer(now.minusDays(20), now.minusDays(10))
    monitor(id)
    try {
      // The window starts an hour after now, so the run leaves the offer priced.
      priced(id, now.plusHours(1), now.plusHours(2))
      monitor(id)
      assertEquals(priceSet, offer(id).state)
    } finally dropBaldurEvent(id)
  }

  /**
   * A call that goes through reaches fail, whose AssertionError is not caught here and so fails
   * the test.
   */
  def refused(f: => Any): String = try { f; fail("expected a refusal"); "" } catch { case e: RuntimeException => e.getMessage }

  @Test def transitionsOutOfOrderAndLateShareChangesAreRefused() {
    val id = ipoOffer().id
    try {
      // A fresh offer is in start; jumping ahead is refused with both state names in the message.
      assertTrue(refused(onOffer(id)(_.openWindow())).startsWith("Unsupported state transition: start to windowOpen"))
      assertTrue(refused(onOffer(id)(_.closeSignup())).startsWith("Unsupported state transition"))
      // Called with no arguments, setPricingDate is refused for an offer that has no estimated
      // pricing date.
      assertTrue(refused(onOffer(id)(_.setPricingDate())).contains("without an estimated pricing date"))
      // Negative share counts are refused, while zero is accepted.
      assertTrue(refused(onOffer(id)(_.updateSharesAvailable(-1L))).contains("negative"))
      onOffer(id)(_.updateSharesAvailable(0L))
      onOffer(id)(_.openSignup())
      onOffer(id)(_.closeSignup())
      // The window is set a day or two ahead, so the offer is priced without any window opening.
      priced(id, TimeSource.newDateTime.plusDays(1), TimeSource.newDateTime.plusDays(2))
      // Once the price is set, share changes and cancellation are both refused, and the state is
      // unchanged.
      assertTrue(refused(onOffer(id)(_.updateSharesAvailable(10L))).contains("after the price is set"))
      assertTrue(refused(offer(id).cancelOffer()).startsWith("Unsupported state transition: priceSet to canceled"))
      assertEquals(priceSet, offer(id).state)
    } finally dropBaldurEvent(id)
  }
}
