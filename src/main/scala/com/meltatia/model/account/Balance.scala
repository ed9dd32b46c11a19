/*
 * Holds one account's dollar and share totals, split into settled and pending credit and debit,
 * plus an optional share price and its timestamp. The derived values combine these figures. Share
 * valuation multiplies available shares (settled plus pending) by the price when one is present.
 * toSummary renders the fields as a text block.
 */
package com.meltatia.model.account

import com.meltatia.model.enums.{AccountType, PlanState}
import com.meltatia.util.{Money, Price, Shares}
import org.joda.time.DateTime

/**
 * Represents an Account balance.
 */
case class Balance(planState: PlanState,
                   organizationId: String,
                   accountId: String,
                   accountType: AccountType = AccountType.buy,
                   isCashAccount: Boolean = false,
                   isDebtAccount: Boolean = false,
                   dollarCredit: Money = new Money(0),
                   dollarDebit: Money = new Money(0),
                   pendingDollarCredit: Money = new Money(0),
                   pendingDollarDebit: Money = new Money(0),
                   shareAmount: Shares = 0,
                   shareCredit: Shares = 0,
                   shareDebit: Shares = 0,
                   pendingShareAmount: Shares = 0,
                   pendingShareCredit: Shares = 0,
                   pendingShareDebit: Shares = 0,
                   ticker: Option[String] = None,
                   price: Option[Price] = None,
                   pricedAt: Option[DateTime] = None) {

  /**
   * Net dollars are the plain sum of the credit and debit fields.
   */
  def dollarAmount = dollarCredit + dollarDebit
  /**
   * Falls back to zero when currentValue is None, which happens only when shares are held but no
   * price is set.
   */
  def shareValue = currentValue getOrElse Money(0)
  def pendingDollar = pendingDollarCredit + pendingDollarDebit

  def currentValue:Option[Money] = {
    val shares = availableShares
    // Zero available shares gives Some(0) even without a price. For example, a price of 10.5 and 3
    // shares gives 31.5.
    if (shares == 0) Some(Money(0)) else price.map(_ * shares)
  }
  def currentRoundedValue:Option[Money] = {
    val shares = availableShares
    // Like currentValue, but rounded to cents with HALF_UP, so 12.345 becomes 12.35.
    if (shares == 0) Some(Money(0)) else price.map(p => (p * shares).round(2, BigDecimal.RoundingMode.HALF_UP))
  }
  /**
   * The call to .get throws when price is None, so callers need a price set.
   */
  def roundedSharePrice = price.map(_.round(2, BigDecimal.RoundingMode.HALF_UP)).get
  /**
   * For example, 10 settled plus 5 pending gives 15 available.
   */
  def availableShares:Shares = shareAmount + pendingShareAmount
  /**
   * Values settled shares only, ignoring pending ones, and gives 0 without a price.
   */
  def shareAmountValue:Money = price map (_ * shareAmount) getOrElse (0)
  /**
   * Returns only the pending credit, not pendingShareAmount.
   */
  def pendingShares = pendingShareCredit

  /**
   * Placeholders are filled positionally, so a new field needs a slot and an argument at the same
   * position; %7s right-aligns values to width 7.
   */
  def toSummary = """

Balance:
  accountId:           %s,
  accountType:         %s,
  organizationId:      %s,
  isCashAccount:       %s,
  isDebtAccount:       %s,
  dollarCredit:        %7s,
  dollarDebit:         %7s,
  pendingDollarCredit: %7s,
  pendingDollarDebit:  %7s,
  shareAmount:         %7s,
  shareCredit:         %7s,
  shareDebit:          %7s,
  pendingShareAmount:  %7s,
  pendingShareCredit:  %7s,
  pendingShareDebit:   %7s

      """.format(accountId, accountType, organizationId, isCashAccount, isDebtAccount,
    dollarCredit, dollarDebit, pendingDollarCredit, pendingDollarDebit,
    shareAmount, shareCredit, shareDebit, pendingShareAmount, pendingShareCredit, pendingShareDebit)
  }
