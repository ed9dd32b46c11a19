/*
 * Mutable per-account running totals. The var fields are filled in place with dollar and share
 * amounts, split into settled versus pending and credit versus debit, and are then turned into a
 * Balance.
 */
package com.meltatia.model.account

import com.meltatia.model.enums._
import com.meltatia.model.organization.Organization
import com.meltatia.util.Money
import com.meltatia.util.Shares

case class Accumulator(accountId: String,
  planState: PlanState,
  accountType: AccountType,
  var isCashAccount: Boolean,
  var isDebtAccount: Boolean,
  var organizationId: String,
  var dollarCredit: Money,
  var dollarDebit: Money,
  var pendingDollarCredit: Money,
  var pendingDollarDebit: Money,
  var shareCredit: Shares,
  var shareDebit: Shares,
  var pendingShareCredit: Shares,
  var pendingShareDebit: Shares) {

  /**
   * Net share figures are credit plus debit because debits are held as negative amounts. Ticker,
   * price and pricedAt are None when the organization has no latest quote.
   */
  def toBalance = {

    val organization = Organization(organizationId)
    val quote = organization.latestStockQuote
    Balance(planState,
      organizationId,
      accountId,
      accountType,
      isCashAccount,
      isDebtAccount,
      dollarCredit,
      dollarDebit,
      pendingDollarCredit,
      pendingDollarDebit,
      shareCredit + shareDebit,
      shareCredit,
      shareDebit,
      pendingShareCredit + pendingShareDebit,
      pendingShareCredit,
      pendingShareDebit,
      quote.map(_.ticker),
      quote.map(_.price),
      quote.map(_.pricedAt))
  }
}
