/*
 * Builds a month's statement for the mixed-in user. It reads the user's balances at the last
 * millisecond of the month and of the month before, and turns invoice line items placed within the
 * month into activity entries. It then combines cash and share balances into a MonthlyStatement.
 */
package com.meltatia.model.user.accessor

import org.joda.time.DateTime
import com.meltatia.util.logging.Logging
import com.meltatia.util.Formatting
import com.meltatia.model.user.NormalUser
import com.meltatia.model.account.{Balance, Balances}
import com.meltatia.util.YearMonth._
import com.meltatia.model.user.rendering._
import com.meltatia.model.invoice.InvoiceLineItem
import com.meltatia.model.enums.AccountType

import com.meltatia.util.YearMonth;

trait NormalUserStatementBalances extends Logging with Formatting {
  protected def user: NormalUser

  // get the line items of the invoices placed between startDate and endDate (inclusive)
  def getInvoices(user: NormalUser, startDate: DateTime, endDate: DateTime): List[InvoiceLineItem] = {
    val criteria = new InvoiceSearchCriteria();
    // Every invoice the search returns is filtered in memory, and the matching invoices' line
    // items are flattened into one list.
    user.findInvoices(criteria).filter(inv => (startDate.compareTo(inv.customerPlacedAt) <= 0) &&
            (inv.customerPlacedAt compareTo endDate) <= 0).flatMap(_.lineItems);
  }

  def generateMonthlyStatement(ym: YearMonth): Option[MonthlyStatement] = {
    // For March, one month later is April 1, and subtracting one millisecond gives the last
    // instant of March.
    val endOfMonth = ym.plusMonths(1).plusMillis(-1);
    val currentBalances: Balances = user.balances(endOfMonth);
    // One millisecond before the month starts gives the previous month's closing balances.
    val prevBalances: Balances = user.balances(ym.plusMillis(-1));
    // With no balances at month end, no statement is produced.
    if(currentBalances.balances.isEmpty) {
      return None;
    };
    val activity: List[StatementActivity]=
      for(inv <- getInvoices(user, ym, endOfMonth)) yield StatementActivity(inv);
    Some(assembleMonthlyStatement(ym, prevBalances, currentBalances, activity));
  }

  def assembleMonthlyStatement(ym:YearMonth, prevBalances: Balances, currentBalances:Balances, activity:List[StatementActivity]): MonthlyStatement = {
    def toSharesBalance(b: Balance): StatementSharesBalance = {
      new StatementSharesBalance(b.organizationId, b.price, b.shareAmount, b.shareAmountValue);
    }

    val depositBalance = new StatementCashBalance(prevBalances.availableCashBalance,
      currentBalances.availableCashBalance);
    // only want share balances
    val sharesBalance = currentBalances.balances.filter(b => (b.accountType == AccountType.buy) ||
            (b.accountType == AccountType.sell)).groupBy(_.organizationId).values.map(bs => bs.map(toSharesBalance(_)).reduceLeft(_ + _)).toList

    new MonthlyStatement(currentBalances.availableCashBalance, ym, depositBalance, None, sharesBalance, activity)
  }
}
