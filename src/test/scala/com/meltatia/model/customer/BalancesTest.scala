/*
 * Covers a user's read side after hold gives them 100.00 in cash and 10 shares. It checks balances
 * at two times, alerts and their dismissal, the current month's statement, and invoice search.
 * Each step reloads the user with NormalUser.find inside tx, so values come from what earlier
 * transactions committed.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.notices.{ChangeEmailAlert, CsopSignupSuccessAlert}
import com.meltatia.model.user.NormalUser
import com.meltatia.model.user.accessor.InvoiceSearchCriteria
import com.meltatia.model.user.rendering.{MonthlyStatement, StatementCashBalance}
import com.meltatia.util.{Money, Shares, TimeSource, YearMonth}

/** Balances at a time, the alerts a user sees, and the monthly statement. */
class BalancesTest {
  @Test def balancesAlertsAndMonthlyStatement() {
    val (user, org, _) = csopUser()
    hold(user.id, org.id, cash = Money("100.00"), shares = Shares("10"))
    val (now, before) = tx {
      val u = NormalUser.find(user.id).get
      (u.balances(TimeSource.newDateTime), u.balances(TimeSource.newDateTime.minusDays(3)))
    }
    assertEquals(Money("100.00"), now.availableCashBalance)
    assertEquals(Shares("10"), now.forOrg(org.id).get.shareAmount)
    assertEquals(Money("0.00"), before.availableCashBalance)
    // The organization still has an entry three days back, with zero shares.
    assertEquals(Shares("0"), before.forOrg(org.id).get.shareAmount)

    val kinds = tx {
      val u = NormalUser.find(user.id).get
      // Adds a change-email alert next to the sign-up alert the CSOP user already has.
      u.createChangeEmailAlert("x@example.com")
      u.findAlerts().map(_.getClass.getSimpleName).toSet
    }
    assertEquals(Set("ChangeEmailAlert", "CsopSignupSuccessAlert"), kinds)
    val left = tx {
      val u = NormalUser.find(user.id).get
      // Dismissing only the change-email alerts must leave the sign-up alert in place.
      u.findAlerts().filter(_.isInstanceOf[ChangeEmailAlert]).foreach(u.dismissAlert(_))
      u.findAlerts().map(_.getClass.getSimpleName).toList
    }
    assertEquals(List("CsopSignupSuccessAlert"), left)

    val today = TimeSource.newDateTime
    // Produces the statement for the current month; get fails if none is produced.
    val statement = tx { NormalUser.find(user.id).get.generateMonthlyStatement(YearMonth(today.getYear, today.getMonthOfYear)) }.get
    assertEquals(Money("100.00"), statement.totalAvailableCash)
    assertEquals(List(org.id -> Shares("10")), statement.sharesBalance.map(b => b.organizationId -> b.shareAmount))
    // Exactly one activity entry is expected for the month.
    assertEquals(1, statement.activity.size)
    val otherOrg = new InvoiceSearchCriteria
    otherOrg.organizationId = Some("no-such-org")
    // Searching by an organization with no invoices yields an empty list, not an error.
    assertEquals(Nil, tx { NormalUser.find(user.id).get.findInvoices(otherOrg) })
  }

  @Test def aStatementWithoutSharesIsValuedAtItsCash() {
    val cash = StatementCashBalance(Money("0.00"), Money("100.00"))
    // With no share balance (None), the total account value is just the 100.00 of cash.
    assertEquals(Money("100.00"), MonthlyStatement(Money("100.00"), YearMonth(2030, 3), cash, None, Nil, Nil).totalAccountValue)
  }
}
