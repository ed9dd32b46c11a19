/*
 * Computes account balances as of a cutoff time for the accounts in accumulators. calcBalances
 * reads all non-deleted transactions for those accounts in one query and adds each row's amounts
 * into the matching Accumulator's buckets. It then turns each accumulator into a Balance. balances
 * adds debug logging around this, and balance picks one organization and account type from the
 * result.
 */
package com.meltatia.model.account

import java.math.{ BigDecimal => JBigDecimal }

import org.joda.time.DateTime

import com.meltatia.util.DimensionlessValue._
import com.meltatia.util.Formatting
import com.meltatia.util.logging.Logging
import com.meltatia.util.Money
import com.meltatia.util.Shares
import com.meltatia.model.enums._
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.TimeSource

trait UserBalances extends Logging with Formatting {
  def accumulators: List[Accumulator]

  /**
   * The implicit dateTime defaults to the current time and is passed to calcBalances as the cutoff
   * between settled and pending.
   */
  def balances(implicit dateTime: DateTime = TimeSource.newDateTime) = {
    val results = calcBalances(accumulators)
    if (isDebugEnabled) {
      debug("balances -")
      results.balances foreach { b =>
        debug("balances - accountId=%s, dollarAmount=%7s, shareAmount=%7s, pendingDollarAmount=%7s, pendingShareAmount=%7s, organizationId=%s, accountType=%s".format(
          b.accountId, b.dollarAmount.toString, b.shareAmount.toShareString, b.pendingDollar.toString, b.pendingShareAmount.toShareString, b.organizationId, b.accountType))
      }
    }
    results
  }

  protected def calcBalances(accumulators: List[Accumulator])(implicit dateTime: DateTime = TimeSource.newDateTime): Balances = {
    val queryStr = "select dollar_amount, share_amount, effective_time, account_id from transactions where account_id in ( ? ) and deleted_at IS NULL"
    Querulous.select(queryStr, accumulators.map(_.accountId)) { row =>
      // A null amount counts as zero, so it adds nothing to any bucket.
      val dollarAmount = row.getBigDecimal(1) match {
        case null => Money(0)
        case bigDecimal => Money(BigDecimal(bigDecimal))
      }
      val shareAmount: Shares = Option(row.getBigDecimal(2)).map(d => Shares(d: JBigDecimal)) getOrElse Shares(0)
      val effectiveTime = TimeSource.newDateTimeFromJdbc(row.getTimestamp(3))
      val accountId = row.getString(4)
      // The first accumulator with this account id receives the amounts. If no accumulator
      // matches, head throws NoSuchElementException.
      val accumulator = accumulators.filter(_.accountId == accountId).head

      debug {
        "balances - fetching transactions => dollarAmount=%7s, shareAmount=%7s, effectiveTime=%s, accountId=%s, organizationId=%s".format(
          dollarAmount.toString, shareAmount.toShareString, effectiveTime.toDateTimeString, accountId, accumulator.organizationId)
      }

      // Transactions effective after dateTime (or without a time) count as pending
      if (effectiveTime != null && effectiveTime.getMillis <= dateTime.getMillis) {
        // Zero counts as a credit. For example, a row of -25 effective before the cutoff adds -25
        // to dollarDebit, so debit totals build up as negative numbers.
        if (dollarAmount >= Money(0))
          accumulator.dollarCredit = accumulator.dollarCredit + dollarAmount
        else
          accumulator.dollarDebit = accumulator.dollarDebit + dollarAmount

        if (shareAmount >= 0)
          accumulator.shareCredit = accumulator.shareCredit + shareAmount
        else
          accumulator.shareDebit = accumulator.shareDebit + shareAmount
      } else {
        if (dollarAmount >= Money(0))
          accumulator.pendingDollarCredit = accumulator.pendingDollarCredit + dollarAmount
        else
          accumulator.pendingDollarDebit = accumulator.pendingDollarDebit + dollarAmount

        if (shareAmount >= 0)
          accumulator.pendingShareCredit = accumulator.pendingShareCredit + shareAmount
        else
          accumulator.pendingShareDebit = accumulator.pendingShareDebit + shareAmount
      }
    }
    // The accumulators were changed in place, so each Balance holds their starting values plus
    // every fetched row.
    Balances(accumulators.map(_.toBalance))
  }

  /**
   * Passes effectiveAt explicitly as the cutoff, defaulting to now and the buy account type, and
   * returns the Option from forOrg unchanged.
   */
  def balance(organizationId: String, effectiveAt: DateTime = TimeSource.newDateTime, accountType: AccountType = AccountType.buy): Option[Balance] =
    balances(effectiveAt).forOrg(organizationId, accountType)

}
