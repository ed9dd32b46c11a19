/*
 * Drives the admin adjustment manager end to end against the database. Each test builds either a
 * funded-deposit order or a trade, then asks the automation admin for an adjustment. It reads the
 * adjustments and transactions tables back with the shared SQL helpers. The helpers return only
 * the new adjustment's id, so the checks see the committed columns and ledger rows rather than the
 * in-memory object.
 */
package com.meltatia.model.backoffice

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.adjustment.{Adjustment, AdjustmentType}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.organization.action.CreateOrganizationAction
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model.system_user.behavior.AdminUserFinders
import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.user.NormalUser
import com.meltatia.util.{Money, TimeSource}

/** An admin's customer credit and debit adjustments and the rounding adjustment of a trade. */
class AdjustmentTest {
  /**
   * Registers a fresh user and deposits 10.00 in one write transaction. The returned order id is
   * what later adjustments name as their source order.
   */
  def depositOrder = {
    val user = newUser()
    (user, Hibernate.txReadWrite(NormalUser.object2cash(user).depositFunds(Money("10.00"), "127.0.0.1")).orderId)
  }
  /**
   * Creates a credit or a debit of the named type against the order and returns only its id, so
   * callers re-read the row outside this write transaction. The get calls throw if the type or the
   * order does not exist.
   */
  def adjust(credit: Boolean, amount: String, orderId: String, typeName: String = "CS_BAD_BUY_PRICE_TO_CASH") = Hibernate.txReadWrite {
    val t = AdjustmentType.findByProperty("name" -> typeName).get
    val order = Invoice.find(orderId).get
    val a = AdminUser.admin2adjustmentManager(AdminUserFinders.findAutomationAdminUser)
    (if (credit) a.createCustomerCreditAdjustment(t, Money(amount), order, "test") else a.createCustomerDebitAdjustment(t, Money(amount), order, "test")).id
  }
  /**
   * The tuple is (from account, to account, amount, kind, source order id). Tests pick fields by
   * position, so it must stay in step with the select list.
   */
  def row(id: String) = one("select from_account_id, to_account_id, dollar_amount, adjustment_kind, source_order_id from adjustments where id = ?", id) {
    r => (r.getString(1), r.getString(2), Money(r.getBigDecimal(3)), r.getString(4), r.getString(5)) }
  /**
   * Counts the ledger rows the adjustment created; the tests only require at least one.
   */
  def txCount(id: String) = one("select count(*) from transactions where creator_id = ? and creator_type = 'Adjustment'", id)(_.getInt(1))
  def cashAccountOf(user: NormalUser) = str("select id from accounts where owner_id = ? and type = 'CashAccount'", user.id)

  @Test def aCreditMovesWriteOffMoneyIntoTheCustomersCashAndADebitTakesItBack() {
    val (user, orderId) = depositOrder
    // A 5.00 credit must land in the user's cash account (field 2) as kind Credit, tied to the
    // deposit order.
    val credit = row(adjust(true, "5.00", orderId))
    assertEquals((cashAccountOf(user), Money("5.00"), "Credit", orderId), (credit._2, credit._3, credit._4, credit._5))
    // A debit reverses the direction, so the cash account becomes the source (field 1).
    val debitId = adjust(false, "2.00", orderId)
    val debit = row(debitId)
    assertEquals((cashAccountOf(user), Money("2.00"), "Debit"), (debit._1, debit._3, debit._4))
    assertTrue(txCount(debitId) > 0)
  }

  @Test def adjustmentsRefuseNoAmountATypeWithoutCustomerAndAmountsOverTheCap() {
    val (_, orderId) = depositOrder
    // The three cases must each be refused: a zero amount, a type the test expects to have no
    // customer side, and 100000.00, which is above the cap.
    for ((credit, amount, typeName) <- List((true, "0.00", "CS_BAD_BUY_PRICE_TO_CASH"), (true, "5.00", "FRACTIONAL_DOLLARS"), (false, "100000.00", "CS_BAD_BUY_PRICE_TO_CASH")))
      // fail throws AssertionError, which the IllegalArgumentException case does not catch. So an
      // accepted adjustment fails the test with its amount and type in the message.
      try { adjust(credit, amount, orderId, typeName); fail(amount + " " + typeName) } catch { case e: IllegalArgumentException => }
  }

  @Test def theRoundingAdjustmentMovesFractionalDollarsBetweenTheSellAccounts() {
    val org = Hibernate.txReadWrite {
      val action = new CreateOrganizationAction
      val name = "Org" + unique
      // The ticker is the first six characters of the unique name, upper-cased: ORG followed by
      // three id characters.
      action.organization.name = name; action.organization.ticker = name.take(6).toUpperCase
      action.organization.legalName = name; action.organization.planName = name + " plan"
      action.execute()
    }
    val (tradeId, adjustmentId) = Hibernate.txReadWrite {
      val trade = new TradeInfo; trade.organization = org; trade.ticker = org.ticker; trade.settledAt = TimeSource.newDateTime; trade.save
      (trade.id, AdminUser.admin2adjustmentManager(AdminUserFinders.findAutomationAdminUser).createRoundingAdjustment(trade, Money("-0.37")).id)
    }
    val r = row(adjustmentId)
    // The trade's -0.37 of rounding is stored as a positive 0.37; the direction comes from the two
    // accounts.
    assertEquals(Money("0.37"), r._3)
    // The receiving account must be the plan_holding user's sell account for this organization.
    assertEquals(str("select id from trans_pod_accounts a where organization_id = ? and type = 'SellOrganizationAccount' and owner_id = (select id from accounting_users where unique_name = 'plan_holding')", org.id), r._2)
    // The trade, not an order, is recorded as the adjustment's creator.
    assertEquals(tradeId, str("select creator_id from adjustments where id = ?", adjustmentId))
    assertTrue(txCount(adjustmentId) > 0)
  }
}
