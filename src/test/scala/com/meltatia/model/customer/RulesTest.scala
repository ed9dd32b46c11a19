/*
 * Checks rules the customer jobs depend on: the order-placement cutoff that sets a funding
 * deadline, the organization's monthly purchase limit, refusal of cash buys without funds, and
 * session expiry in the shared store. The cutoff test fixes the clock with TimeSource.withFakeNow
 * and sets the cutoff through a Redis key it deletes afterwards.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import org.joda.time.{DateTime, DateTimeConstants}
import com.meltatia.auth.{NormalUserSessionFactory, Session, SessionMaster, DefaultSessionMaster}
import com.meltatia.model.ach.FundRequest
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.fund_flow.{Bank, Cash}
import com.meltatia.model.offer.Offer
import com.meltatia.model.user.NormalUser
import com.meltatia.model.user.behavior.{InsufficientFundsException, MonthlyPurchaseLimitExceededException}
import com.meltatia.store.{ObjectRepository, RedisStore, SharedStore}
import com.meltatia.util.{Money, TimeSource}

/** The rules the customer jobs rest on. */
class RulesTest {
  def buy(userId: String, offerId: String, amount: String, sources: Seq[com.meltatia.model.fund_flow.FundSource] = Seq(new Bank())) =
    // Keeps only the order from the (order, confirmation) pair buyShares returns.
    tx { NormalUser.find(userId).get.buyShares(Offer.find(offerId).get, Money(amount), sources) }._1

  @Test def orderPlacementCutoffSetsTheFundingDeadline() {
    val (user, _, offer) = csopUser()
    // Ten o'clock on a Wednesday two weeks ahead, so the frozen clock sits between the two cutoffs
    // tried below.
    var wednesday = TimeSource.newDateTime.plusWeeks(2).withDayOfWeek(DateTimeConstants.WEDNESDAY).withTime(10, 0, 0, 0)
    def deadline(cutoff: String) = {
      RedisStore.put("testing.policy.order_placement.cutoff", cutoff, 60)
      // With the clock frozen, the order's first fund request with a non-null funding batch
      // deadline gives the result; the finally deletes the cutoff even when the buy fails.
      try TimeSource.withFakeNow(wednesday, timeAdvances = false) {
        val order = buy(user.id, offer.id, "10.00")
        tx { FundRequest.findAllByProperty("invoice.id" -> order.id).map(_.fundingBatchDeadline).filter(_ != null).head }
      } finally RedisStore.delete("testing.policy.order_placement.cutoff")
    }
    val afterTen = deadline("11:00 am")
    // An 11:00 cutoff is still ahead of the 10:00 order, so the deadline is that day at 11; a 9:00
    // cutoff has passed, so it moves to the next day at 9.
    assertEquals((wednesday.getDayOfYear, 11), (afterTen.getDayOfYear, afterTen.getHourOfDay))
    val beforeTen = deadline("9:00 am")
    assertEquals((wednesday.plusDays(1).getDayOfYear, 9), (beforeTen.getDayOfYear, beforeTen.getHourOfDay))
  }

  @Test def monthlyPurchaseLimitAndInsufficientFunds() {
    val (user, org, offer) = csopUser("50.00")
    // The signup bought 50.00, so 4900.40 brings the month to 4950.40; another 50.00 would reach
    // 5000.40, past the fixture's limit of 5000.
    buy(user.id, offer.id, "4900.40")
    try { buy(user.id, offer.id, "50.00"); fail() } catch { case e: MonthlyPurchaseLimitExceededException => }
    assertEquals(2, count("select count(*) from invoices where user_id = ? and type = 'BuyOrder'", user.id))
    val (other, _, offer2) = csopUser()
    // With no cash held, a Cash-funded buy is refused.
    try { buy(other.id, offer2.id, "20.00", Seq(new Cash())); fail() } catch { case e: InsufficientFundsException => }
    tx { NormalUser.find(other.id).get.markAsVerified() }
    hold(other.id, tx { Offer.find(offer2.id).get.organization.id }, cash = Money("30.00"))
    // With 30.00 held, a 20.00 cash buy is funded at once and leaves 30.00 - 20.00 = 10.00.
    val funded = buy(other.id, offer2.id, "20.00", Seq(new Cash()))
    assertEquals(1, count("select count(*) from invoices where id = ? and state = 'funded'", funded.id))
    assertEquals(Money("10.00"), tx { NormalUser.find(other.id).get.availableCashBalance })
  }

  @Test def sessionsExpire() {
    started
    val master = new DefaultSessionMaster(new ObjectRepository[Session](ObjectRepository.sessionNS, SharedStore))
    master.setSessionFactory(new NormalUserSessionFactory)
    SessionMaster.withOverride(master) {
      val s = SessionMaster.bind(Session("u-" + uid, "Pat", "p@example.com", "NormalUser"))
      val key = SessionMaster.toKey(s.sessionId)
      val ttl = new redis.clients.jedis.Jedis("localhost", 6379).ttl(key).longValue
      // The bound key must carry a positive TTL no longer than the default session timeout.
      assertTrue(ttl.toString, ttl > 0 && ttl <= SessionMaster.defaultSessionTimeout)
      // Cutting the TTL to one second and sleeping 2.1 seconds lets the key lapse, so lookup must
      // find nothing.
      SharedStore.expire(key, 1)
      Thread.sleep(2100)
      assertEquals(None, SessionMaster.lookup(s.sessionId))
    }
  }
}
