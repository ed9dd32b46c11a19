/*
 * Checks how debt from a customer debit adjustment is collected. indebted deposits 10.00 and then
 * debits the given amount against that deposit order, leaving an unpaid adjustment order. The
 * clearance test first funds the deposit through batching and the funding service, then clears the
 * debt. The liquidation test moves the clock past the order's liquidate_at while the user holds no
 * shares.
 */
package com.meltatia.model.backoffice

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.adjustment.AdjustmentType
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.{AdjustmentOrder, Invoice}
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model.system_user.behavior.AdminUserFinders
import com.meltatia.model.user.NormalUser
import com.meltatia.util.{Money, TimeSource}
import com.meltatia.queue.camel.{Camel, FundingServiceMessage}

/** A debit adjustment beyond the customer's cash leaves debt, which cash seizure clears; liquidation needs shares. */
class DebtTest {
  /** A user owing the given amount through an unpaid adjustment order, with the deposit that made the source order. */
  def indebted(amount: String) = {
    val user = newUser()
    val result = Hibernate.txReadWrite(NormalUser.object2cash(user).depositFunds(Money("10.00"), "127.0.0.1"))
    val orderId = result.orderId
    // Returns the id of the adjustment order the debit creates, which is the invoice carrying the
    // debt.
    val adjustmentOrderId = Hibernate.txReadWrite {
      val t = AdjustmentType.findByProperty("name" -> "CS_BAD_BUY_PRICE_TO_CASH").get
      AdminUser.admin2adjustmentManager(AdminUserFinders.findAutomationAdminUser)
        .createCustomerDebitAdjustment(t, Money(amount), Invoice.find(orderId).get, "debt").adjustmentOrder.id
    }
    (user, result.achFundRequestId, adjustmentOrderId)
  }

  @Test def unpaidDebtIsClearedOnceTheCustomerHasCash() {
    val (user, depositId, debtOrderId) = indebted("8.00")
    assertEquals("unpaid", str("select state from invoices where id = ?", debtOrderId))
    // Before the deposit is funded there is no cash to take, so no debt is cleared.
    assertEquals(0, AdjustmentOrder.debtClearanceService.processUnpaidDebts(Some(List(user.id))))
    // Funding happens one minute after the deposit batch's effective time, once batchAndSend has
    // submitted it.
    val funded = effectiveAt(batchAndSend(depositId)).plusMinutes(1)
    TimeSource.withFakeNow(funded) {
      Camel.request[Any](FundingServiceMessage(funded))
      // Crediting 9.00 against an 8.00 debt must throw with a message containing Debt balance too
      // high.
      try { Hibernate.txReadWrite(Invoice.order2fund(AdjustmentOrder.find(debtOrderId).get).createDebtAccountCredit(Money("9.00"))); fail() }
      catch { case e: RuntimeException => assertTrue(e.getMessage, e.getMessage.contains("Debt balance too high")) }
      // Once cash is available, the clearance run clears exactly this one debt.
      assertEquals(1, AdjustmentOrder.debtClearanceService.processUnpaidDebts(Some(List(user.id))))
    }
    assertEquals("completed", str("select state from invoices where id = ?", debtOrderId))
  }

  @Test def liquidationWithoutSharesLeavesTheDebtUnpaid() {
    val (user, _, debtOrderId) = indebted("4.00")
    val later = TimeSource.newDateTime.plusDays(30)
    // The debt order's liquidate_at falls within the next 30 days.
    assertEquals(1, one("select count(*) from invoices where id = ? and liquidate_at < ?", debtOrderId, later.toDate)(_.getInt(1)))
    // With no shares to sell, liquidation clears nothing and the order stays unpaid.
    assertEquals(0, TimeSource.withFakeNow(later)(AdjustmentOrder.liquidationService.attemptLiquidations(Some(List(user.id)))))
    assertEquals("unpaid", str("select state from invoices where id = ?", debtOrderId))
  }
}
