/*
 * Checks the CSOP trade path from a funded buy order to a finished sale, using the real services
 * and the database. A CustomerFixture user buys into an organization. The test then verifies the
 * user, funds the orders and adds a quote. After that the trade creation service turns the order
 * into a trade, the trade is executed, and part of the shares are sold in a sell trade. Each step
 * commits in its own read-write transaction through tx, and each result is read back as SQL counts
 * of invoice and trade_infos states. TimeSource.withFakeNow pins the clock, since trade creation
 * depends on market hours and the cutoff. The second test catches refusals through refused.
 */
package com.meltatia.model.ipo

import org.junit.Test
import org.junit.Assert._
import org.joda.time.DateTime
import com.meltatia.model.customer.CustomerFixture
import com.meltatia.model.ipo.IpoFixture._
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.organization.Organization
import com.meltatia.model.trade.{TradeInfo, SellTradeInfo}
import com.meltatia.model.user.NormalUser
import com.meltatia.util.{Money, Price, Shares, TimeSource}

/** A CSOP buy order becomes a treasury trade, is executed, and its shares are sold in a sell trade. */
class CsopTradeTest {
  // a Tuesday morning, Eastern time: the market is open and before the 2:20 pm trade cutoff
  val morning = new DateTime(2026, 12, 8, 10, 0, 0, 0, TimeSource.easternTimeZone)

  /**
   * The whole scenario runs at the faked morning, so the creation service sees an open market
   * before the cutoff.
   */
  @Test def directOfferBuyIsTradedExecutedAndSold() = TimeSource.withFakeNow(morning) {
    val (u, org, offer) = CustomerFixture.csopUser("50.00")
    tx {
      // Verification, funding of the organization's buy orders and a 10.00 quote are committed
      // together before the service runs; the second test shows that a missing quote is refused.
      NormalUser.find(u.id).get.markAsVerified()
      BuyOrder.findAllByProperty("organization.id" -> org.id).foreach(_.advanceStateTo(InvoiceState.funded))
      Organization.find(org.id).get.addQuote(Price("10.00"))
    }
    // The service returns results for every organization it traded, so the result is filtered to
    // this one, and exactly one result is expected.
    val results = TradeInfo.csopTradeCreationService.createDirectOfferTrades().filter(_.organizationId == org.id)
    assertEquals(1, results.size)
    val tradeId = results.head.tradeIds.head
    // Creating the trade has moved the buy order to executing.
    assertEquals(1, count("select count(*) from invoices where organization_id = ? and type = 'BuyOrder' and state = 'executing'", org.id))

    // The buy is executed as 5 shares at 10.00 for 50.00, with 0.00 in the last money argument: 5
    // × 10.00 = 50.00, the user's whole amount. After this the order is holding and the trade is
    // finalized with 5 shares executed.
    tx { TradeInfo.find(tradeId).get.executeBuyTrade(Money("50.00"), Price("10.00"), Shares("5"), Money("0.00")) }
    assertEquals(1, count("select count(*) from invoices where organization_id = ? and type = 'BuyOrder' and state = 'holding'", org.id))
    assertEquals(1, count("select count(*) from trade_infos where id = ? and shares_executed = 5 and finalized_at is not null", tradeId))

    // The sale runs seven days later, again a weekday morning inside market hours. The block
    // returns the sell invoice id for the final check.
    val sellId = TimeSource.withFakeNow(morning.plusDays(7)) {
      // Sells 2 of the 5 held shares, which creates a sell invoice for the user.
      val sell = tx { NormalUser.find(u.id).get.sell(Shares("2"), org.id) }
      // The sell trade is built over the listed sell invoice ids; creating it moves the invoice to
      // executing, as checked next.
      val trade = tx { TradeInfo.factory.createSellTradeInfo(org.id, List(sell.id)) }
      assertEquals(1, count("select count(*) from invoices where id = ? and state = 'executing'", sell.id))
      tx {
        val t = SellTradeInfo.find(trade.id).get
        // A trade identifier is entered before execution, built from the first 8 characters of the
        // trade id so that it differs per run.
        t.enterTradeIdentifier("T-" + trade.id.take(8))
        // 2 shares at 12.00 give the 24.00 passed with them.
        t.executeSellTrade(Shares("2"), Price("12.00"), Money("24.00"), Money("0.00"))
      }
      assertEquals(1, count("select count(*) from trade_infos where id = ? and finalized_at is not null", trade.id))
      sell.id
    }
    // Once the sell trade is finalized, the sell invoice waits in payment_pending.
    assertEquals(1, count("select count(*) from invoices where id = ? and state = 'payment_pending'", sellId))
  }

  /**
   * Runs f and returns the message of the RuntimeException it throws. If f completes, fail raises
   * an AssertionError, which is not a RuntimeException, so it passes the catch and fails the test.
   */
  def refused(f: => Any): String = try { f; fail("expected a refusal"); "" } catch { case e: RuntimeException => e.getMessage }

  @Test def tradesAreRefusedOutOfHoursTwiceExecutedOrWithoutShares() {
    CustomerFixture.started
    val saturday = new DateTime(2026, 12, 12, 10, 0, 0, 0, TimeSource.easternTimeZone)
    // On a Saturday the service creates nothing and returns an empty result instead of throwing.
    assertTrue(TimeSource.withFakeNow(saturday)(TradeInfo.csopTradeCreationService.createDirectOfferTrades()).isEmpty)
    // 14:30 on the same weekday is past the 2:20 pm cutoff, so canCreateTradesNow is false.
    assertFalse(TimeSource.withFakeNow(morning.withHourOfDay(14).withMinuteOfHour(30))(TradeInfo.csopTradeCreationService.canCreateTradesNow))
    TimeSource.withFakeNow(morning) {
      val (u, org, _) = CustomerFixture.csopUser("50.00")
      tx {
        NormalUser.find(u.id).get.markAsVerified()
        BuyOrder.findAllByProperty("organization.id" -> org.id).foreach(_.advanceStateTo(InvoiceState.funded))
      }
      val buys = tx { BuyOrder.findAllByProperty("organization.id" -> org.id).map(_.id) }
      // a treasury trade needs the organization's latest quote
      assertTrue(refused(tx(TradeInfo.factory.createTreasuryBuyTrade(org.id, buys))).contains("no stock quote"))
      // With the quote in place, the same call now succeeds.
      tx(Organization.find(org.id).get.addQuote(Price("10.00")))
      val trade = tx(TradeInfo.factory.createTreasuryBuyTrade(org.id, buys))
      // These invoices already belong to the first trade, so a second trade over the same ids
      // updates none and is refused.
      assertTrue(refused(tx(TradeInfo.factory.createTreasuryBuyTrade(org.id, buys))).startsWith("No invoices were updated"))
      tx(TradeInfo.find(trade.id).get.executeBuyTrade(Money("50.00"), Price("10.00"), Shares("5"), Money("0.00")))
      // A trade executes at most once; the second call with the same figures is refused.
      assertTrue(refused(tx(TradeInfo.find(trade.id).get.executeBuyTrade(Money("50.00"), Price("10.00"), Shares("5"), Money("0.00")))).startsWith("Trade was already executed"))
      // the buy orders carry no shares to sell
      assertTrue(refused(tx(TradeInfo.factory.createSellTradeInfo(org.id, buys))).contains("invalid shareTotal"))
    }
  }
}
