/*
 * Places share orders for the user's planInvestment. A buy checks the amount, builds a funded
 * BuyOrder paid from the cash trans-pod account, then adds a purchase line item and a cash debit.
 * A sell saves a SellOrder in the executing state, then adds a sale line item whose transactions
 * carry the given effective time.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.accounting_user.{AccountingUser}
import AccountingUser._
import com.meltatia.model.account.CashTransPodAccount
import com.meltatia.model.enums.{FundRequestSubType, InvoiceState}
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.invoice.{BuyOrder, SellOrder}
import com.meltatia.model.organization.Organization
import com.meltatia.util._
import org.joda.time.DateTime
import com.meltatia.util.logging.Logging

trait PiaOrderManagement extends Logging with Formatting {
  def user:AccountingUser

  def buyPiaShares(organizationId: String, amount: Money): BuyOrder = {
    // The check is strictly less than zero, so a zero amount is accepted, while an amount of -5
    // throws before any order is built.
    if (amount < Money.int2money(0)) throw new InvalidAmountException("ERROR!  Invalid amount passed to buyPiaShares, %s".format(amount.toCurrencyString))
    // Calling get on the lookup result throws NoSuchElementException when no organization matches
    // the id.
    val organization = Organization.find(organizationId).get
    val buyOrder = createPiaBuyOrder(organization, amount)
    buyOrder.createOneTimePurchaseLineItem(amount)
    // The debit is tagged CashSharesBuy and uses the same amount as the line item and the order
    // total.
    buyOrder.createCashAccountDebit(amount, FundRequestSubType.CashSharesBuy)
    buyOrder
  }

  private def createPiaBuyOrder(organization: Organization, amount: Money) = {
    val buyOrder = new BuyOrder
    buyOrder.owner = planInvestment
    buyOrder.organization = organization
    // the plan investment's cash account source is owned by its trans-pod account
    buyOrder.paymentAccount = planInvestment.cashAccountSource.owner.toLObject.asInstanceOf[CashTransPodAccount]
    buyOrder.ipaddr = "0.0.0.0"
    buyOrder.customerPlacedAt = TimeSource.newDateTime
    buyOrder.totalDollarAmount = Some(amount)
    buyOrder.advanceStateTo(InvoiceState.funded)
    buyOrder
  }

  def sellPiaShares(shareAmount:Shares, org : Organization, effectiveAt : DateTime) = {
    info("PIA sell %s shares for %s".format(shareAmount, org.name))

    val order = createPiaSellOrder(org)
    val lineItem = order.createOneTimeSaleLineItem(shareAmount)
    // The transaction attributes are built lazily by the function, and each transaction is dated
    // at effectiveAt instead of the current time.
    lineItem.createTransactionsFromFunction(Some(effectiveAt))(() => lineItem.sharesFromSellToBrokerTxAttributes(shareAmount))
    // The order is refreshed only after its line item and transactions are created, so the caller
    // gets it after those writes.
    order.refresh
    order
  }

  private def createPiaSellOrder(org: Organization) = {
    val order = new SellOrder
    order.owner = planInvestment
    order.organization = org
    order.paymentAccount = Polymorph.toPolymorph(planInvestment.cashAccount)
    order.ipaddr = "0.0.0.0"
    order.customerPlacedAt = TimeSource.newDateTime
    // The state is assigned directly rather than advanced, and the order is saved before any line
    // item is attached to it.
    order.state = InvoiceState.executing
    order.save
    order
  }

}
