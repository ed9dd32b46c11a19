/*
 * Supplies UserBalances data for one accounting user, which the implementing class provides
 * through accountingUser. accumulators reads that user's organization-linked trans-pod accounts
 * with raw SQL and turns each row into an Accumulator whose dollar and share totals are all zero.
 * balance passes through to UserBalances, adding the current time and the buy-organization account
 * type as defaults.
 */
package com.meltatia.model.accounting_user
package accessor

import com.meltatia.model.account.{ Accumulator, Balance, UserBalances }
import com.meltatia.model.enums.AccountType
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.{ Money, Shares, TimeSource }
import com.meltatia.util.DimensionlessValue._
import org.joda.time.DateTime

/**
 * Represents an accounting user's account balances.
 */
trait AccountingUserBalances extends UserBalances {
  protected def accountingUser: AccountingUser

  /**
   * The Accumulators for this AccountingUser's trans-pod accounts, all starting at zero
   */
  def accumulators: List[Accumulator] = {
    // Rows with a null organization_id are filtered out, so every accumulator carries an
    // organization; a user with no matching accounts gets an empty list.
    val piaAccumulators = Querulous.select("select id, organization_id, type from trans_pod_accounts where owner_id =? and organization_id is not null", accountingUser.id) { row =>
      val accountId = row.getString("id")
      val organizationId = row.getString("organization_id")
      val accountType = AccountType.fromString(row.getString("type"))
      Accumulator(
        accountId = accountId,
        planState = null,
        accountType = accountType,
        isCashAccount = false,
        isDebtAccount = false,
        organizationId = organizationId,
        dollarCredit = Money(0),
        dollarDebit = Money(0),
        pendingDollarCredit = Money(0),
        pendingDollarDebit = Money(0),
        shareCredit = Shares(0),
        shareDebit = Shares(0),
        pendingShareCredit = Shares(0),
        pendingShareDebit = Shares(0))
    }
    .toList

    piaAccumulators
  }

  // Same as UserBalances.balance, defaulting to now and the buy organization account type
  override def balance(organizationId: String, effectiveAt: DateTime = TimeSource.newDateTime, accountType: AccountType = AccountType.buyOrganization): Option[Balance] =
    // Scala evaluates default arguments on each call, so effectiveAt is read from TimeSource per
    // call rather than once.
    super.balance(organizationId, effectiveAt, accountType)
}
