/*
 * Answers queries over a list of account balances: one balance per organization and account type,
 * the cash or debt dollar amount, summed buy-account share value, and a pricing timestamp. Each
 * query rescans the list, so results follow list order.
 */
package com.meltatia.model.account

import com.meltatia.util.logging.Logging
import com.meltatia.util.{Money, TimeSource, Formatting}
import com.meltatia.model.enums.AccountType

case class Balances(balances: List[Balance]) extends Formatting with Logging {

  var capture = false

  def forOrg(organizationId: String, accountType: AccountType = AccountType.buy) = {
    val filteredBalances = balances.filter(b => b.organizationId == organizationId && b.accountType == accountType)
    filteredBalances.headOption
  }

  def availableCashBalance ={
    if (isDebugEnabled) {
      debug{"Balances:"}
      balances.foreach(b=>debug{b.toSummary})
    }

    // Throws NoSuchElementException when no balance is a cash account.
    balances.find(_.isCashAccount).get.dollarAmount
  }

  def debtBalance ={
    if (isDebugEnabled) {
      debug{"Balances:"}

      balances.foreach(b=>debug{b.toSummary})
    }

    balances.find(_.isDebtAccount).get.dollarAmount
  }
  def reservationBalance = balances.find(_.organizationId != null)

  def totalShareValue={
  val buyAccountShareValues=buyAccountBalances.map{balance=>balance.shareValue}
     // Starts from Money(0), so with no buy accounts the total is zero.
     val totalShares=buyAccountShareValues.foldLeft(Money(0))((money,money1)=>money+money1)
      totalShares
  }

  def buyAccountBalances : List[Balance] ={
    balances.filter(b=>b.accountType == AccountType.buy)
  }

  def lastUpdated = {
    val now = TimeSource.newDateTime
    // Each balance priced before now replaces the accumulator, so prices of 10:00 then 09:00 yield
    // 09:00, the last in list order.
    val updated = balances.foldLeft(now)((a,b)=>if(b.pricedAt.isDefined && b.pricedAt.get.getMillis < now.getMillis) b.pricedAt.get else a)
    updated match {
      case `now` => "unknown"
      case _ => updated.toDateTimeString
    }
  }
}
