/*
 * Exercises the buy, sell, deposit and withdrawal methods of NormalUser on users built by csopUser
 * and checks the rows they leave through SQL counts. Each call runs in its own transaction and
 * results are read back in further ones. Holdings come from hold, since a fresh deposit here still
 * leaves a withdrawal refused. The buy test also waits for the audit consumer to mark the user in
 * Redis.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.fund_flow.{Bank, Cash}
import com.meltatia.model.invoice.{BuyOrder, SellOrder}
import com.meltatia.model.offer.Offer
import com.meltatia.model.enums.FundingSource
import com.meltatia.model.user.NormalUser
import com.meltatia.store.RedisStore
import com.meltatia.util.{Money, Shares, TimeSource}

/** Buy, sell and cash jobs of a signed-up user. */
class OrdersTest {
  /**
   * Counts, for one invoice and in this order, its line items, its fund requests and the
   * transactions created by those fund requests.
   */
  def invoiceRows(invoiceId: String) = List(
    count("select count(*) from invoice_line_items where invoice_id = ?", invoiceId),
    count("select count(*) from fund_requests where invoice_id = ?", invoiceId),
    count("select count(*) from transactions t join fund_requests f on f.id = t.creator_id where f.invoice_id = ?", invoiceId))

  @Test def buySharesWritesTheOrderItsFundingAndAnAuditEvent() {
    val (user, org, offer) = csopUser()
    val (order, confirmation) = tx { NormalUser.find(user.id).get.buyShares(Offer.find(offer.id).get, Money("25.00"), Seq(new Bank())) }
    val row = tx { val o = BuyOrder.find(order.id).get; (o.totalDollarAmount, o.organization.id, o.state.toString) }
    assertEquals((Some(Money("25.00")), org.id, "unverified"), row)
    assertEquals(1, count("select count(*) from invoice_state_changes where invoice_id = ?", order.id))
    // One line item, two fund requests and four transactions are what a single Bank-funded buy of
    // 25.00 is expected to write.
    assertEquals(List(1, 2, 4), invoiceRows(order.id))
    assertEquals(1, count("select count(*) from confirmation_numbers where owner_id = ? and value = ?", order.id, confirmation.value))
    // the form's one-time buy goes through the audited entry point; the audit consumer marks the user in Redis
    val dto = csopReserve("30.00"); dto.source = FundingSource.ACH
    assertTrue(tx { dto.buyShares(NormalUser.find(user.id).get, Offer.find(offer.id).get) }.isDefined)
    // One key per day, named by the current date; the user's bit offset in it is stored separately
    // under metrics:user_id.
    val key = "metrics:buy:with_source:" + TimeSource.newDateTime.toString("yyyy-MM-dd")
    val jedis = new redis.clients.jedis.Jedis("localhost", 6379)
    // Polls up to 300 times at 100 ms, about 30 seconds, because the bit is set by a consumer
    // outside this call; it passes once the user's stored offset has its bit set in today's key.
    assertTrue((1 to 300).exists { _ => Thread.sleep(100)
      RedisStore.get("metrics:user_id:" + user.id).exists(offset => jedis.getbit(key, offset.toLong)) })
  }

  @Test def sellPlacesAPendingOrderAndRefusesMoreThanHeld() {
    val (user, org, _) = csopUser()
    // Ten shares held means selling 4 succeeds and selling 100 fails with an "insufficient"
    // message.
    hold(user.id, org.id, shares = Shares("10"))
    val order = tx { NormalUser.find(user.id).get.sell(Shares("4"), org.id) }
    val row = tx { SellOrder.find(order.id).get }
    assertEquals("pending", row.state.toString)
    assertEquals(1, count("select count(*) from invoice_line_items where invoice_id = ?", order.id))
    assertTrue(count("select count(*) from transactions t join invoice_line_items l on l.id = t.creator_id where l.invoice_id = ?", order.id) > 0)
    try { tx { NormalUser.find(user.id).get.sell(Shares("100"), org.id) }; fail() }
    catch { case e: RuntimeException => assertTrue(e.getMessage, e.getMessage.contains("insufficient")) }
  }

  @Test def depositAndWithdrawFundsAndAWithdrawalOverTheBalanceIsRefused() {
    val (user, org, _) = csopUser()
    val deposit = tx { NormalUser.find(user.id).get.depositFunds(Money("200.00"), "127.0.0.1") }
    assertEquals(1, count("select count(*) from invoices where id = ? and type = 'CashDepositOrder'", deposit.orderId))
    assertEquals(1, count("select count(*) from fund_requests where id = ? and type = 'AchFundRequest'", deposit.achFundRequestId))
    // The 200.00 deposit just placed does not cover a 50.00 withdrawal yet, so it is refused.
    try { tx { NormalUser.find(user.id).get.withdrawFunds(Money("50.00"), "127.0.0.1") }; fail() }
    catch { case e: RuntimeException => assertTrue(e.getMessage, e.getMessage.contains("insufficient")) }
    hold(user.id, org.id, cash = Money("100.00"))
    // With 100.00 held, withdrawing 60.00 leaves 100.00 - 60.00 = 40.00 available, as checked
    // below.
    val w = tx { NormalUser.find(user.id).get.withdrawFunds(Money("60.00"), "127.0.0.1") }
    assertEquals(1, count("select count(*) from invoices where id = ? and type = 'CashWithdrawalOrder'", w.orderId))
    assertEquals(1, count("select count(*) from fund_requests where id = ? and type = 'AchFundRequest'", w.achFundRequestId))
    assertEquals(1, count("select count(*) from fund_requests where id = ? and state = 'completed'", w.cashFundRequestId.get))
    assertEquals(Money("40.00"), tx { NormalUser.find(user.id).get.availableCashBalance })
  }
}
