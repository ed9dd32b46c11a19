/*
 * Runs the buy and sell settlement jobs through Camel and checks which orders they complete. Buy
 * orders are created in holding and linked to a trade with a chosen settlement time. Sell orders
 * are moved into payment_pending under a faked clock and given a ready proceeds request. Each test
 * pairs an order that should settle with one that should not, and reads states straight from the
 * database.
 */
package com.meltatia.model.backoffice

import org.junit.Test
import org.junit.Assert._
import org.joda.time.DateTime
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.ach.CashAccountFundRequest
import com.meltatia.model.enums.{DebitOrCredit, FundRequestState, FundRequestSubType, InvoiceState}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.{BuyOrder, Invoice, SellOrder}
import com.meltatia.model.trade.{OrderTradeInfo, TradeInfo}
import com.meltatia.queue.camel.{BuyOrderSettlementServiceMessage, Camel, SellOrderSettlementServiceMessage}
import com.meltatia.util.{Money, TimeSource}

/** Buy and sell orders are completed once their trades have settled. */
class SettlementTest {
  def state(id: String) = str("select state from invoices where id = ?", id)
  /**
   * Counts recorded state changes, so a test can check that a move to a state happened exactly
   * once.
   */
  def changes(id: String, state: String) = one("select count(*) from invoice_state_changes where invoice_id = ? and state = ?", id, state)(_.getInt(1))

  /**
   * Saves a holding order, a trade with a unique ticker settling at settledAt, and the
   * OrderTradeInfo row that links them.
   */
  def heldBuyOrderSettlingAt(settledAt: DateTime) = Hibernate.txReadWrite {
    val order = new BuyOrder; order.state = InvoiceState.holding; order.save
    val trade = new TradeInfo; trade.ticker = "T" + unique.take(5); trade.settledAt = settledAt; trade.save
    val link = new OrderTradeInfo; link.invoice = order; link.tradeInfo = trade; link.save
    order.id
  }

  @Test def theBuySettlementJobCompletesHeldOrdersWhoseTradesSettled() {
    // One trade settled yesterday and the other settles two days ahead, so only the first order is
    // due.
    val settled = heldBuyOrderSettlingAt(TimeSource.newDateTime.minusDays(1))
    val later = heldBuyOrderSettlingAt(TimeSource.newDateTime.plusDays(2))
    Camel.request[Any](BuyOrderSettlementServiceMessage(TimeSource.newDateTime))
    assertEquals("completed", state(settled))
    // The completion is recorded exactly once.
    assertEquals(1, changes(settled, "completed"))
    assertEquals("holding", state(later))
  }

  /** A sell order that entered payment_pending at the given time, with its ready sale-proceeds request. */
  def sellOrderPaymentPendingSince(at: DateTime) = {
    val user = newUser()
    // The fake clock makes the move to payment_pending happen at the given time.
    TimeSource.withFakeNow(at) {
      Hibernate.txReadWrite {
        val order = new SellOrder; order.owner = user; order.state = InvoiceState.executed; order.save
        Invoice.invoice2stateManagement(order).advanceStateTo(InvoiceState.payment_pending)
        val fr = new CashAccountFundRequest; fr.invoice = order; fr.state = FundRequestState.ready
        // A ready 15.00 credit of the CashSharesSell kind stands for the sale proceeds.
        fr.dollarAmount = Money("15.00"); fr.debitOrCredit = DebitOrCredit.credit; fr.subType = FundRequestSubType.CashSharesSell; fr.save
        (order.id, fr.id)
      }
    }
  }

  @Test def theSellSettlementJobCompletesOrdersPastTheSettlementDelay() {
    // Ten days back is past the settlement delay; the order created now is not.
    val (aged, agedFr) = sellOrderPaymentPendingSince(TimeSource.newDateTime.minusDays(10))
    val (fresh, freshFr) = sellOrderPaymentPendingSince(TimeSource.newDateTime)
    Camel.request[Any](SellOrderSettlementServiceMessage(TimeSource.newDateTime))
    assertEquals("completed", state(aged))
    // Completing the order also completes its proceeds request and stamps funded_at.
    assertEquals("completed", str("select state from fund_requests where id = ?", agedFr))
    assertNotNull(str("select funded_at from fund_requests where id = ?", agedFr))
    assertEquals("payment_pending", state(fresh))
    assertEquals("ready", str("select state from fund_requests where id = ?", freshFr))
  }
}
