package com.meltatia.model.accounting_user.behavior

import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.invoice.{BuyOrder, SellOrder}
import com.meltatia.util.{Money, Shares, TimeSource}
import com.meltatia.model.unsorted.ConfirmationNumber
import com.meltatia.model.organization.Organization
import com.meltatia.model.user.behavior.InsufficientSharesException
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.account.CashTransPodAccount
import org.springframework.security.access.prepost.PreAuthorize

// Provides workflows used to manage trading activities of the AccountingUser.
@PreAuthorize("hasRole('admin')")
trait AccountingUserTradeManagement {

  def accountingUser: AccountingUser

  /**
   * Creates a new non-recurring buy order for the accounting user, together with its purchase line item
   * and fund request. The order is in the state of 'pending'.
   *
   * @param purchaseAmount fiat dollar amount
   * @return a pair consisting of (BuyOrder, ConfirmationNumber)
   */
  def buyOneTime(organizationId: String, purchaseAmount: Money): (BuyOrder, ConfirmationNumber) = {

    // Option.get throws NoSuchElementException for an unknown organization id. In that case
    // nothing is created.
    val organization = Organization.find(organizationId).get

    val buyOrder = new BuyOrder
    buyOrder.owner = accountingUser

    buyOrder.organization = organization
    buyOrder.state = InvoiceState.pending
    buyOrder.openMarket = organization.openMarket

    buyOrder.totalDollarAmount = Some(purchaseAmount)
    buyOrder.totalDiscountAmount = Some(Money(0))

    // The order is saved before its line item, fund request and confirmation number are created
    // from it.
    buyOrder.save()

    buyOrder.createOneTimePurchaseLineItem(purchaseAmount)

    buyOrder.createFundRequest(purchaseAmount, true)

    val confirmation = buyOrder.createConfirmationNumber

    (buyOrder, confirmation)
  }

  /**
   * Creates a sell order and a sale line item for this invoice.
   *
   * @param organization the organization whose shares are sold
   * @param shareAmount the number of shares to sell
   * @return a pair consisting of (SellOrder, ConfirmationNumber)
   */
  def sellOneTime(organization: Organization, shareAmount: Shares): (SellOrder, ConfirmationNumber) = {    

    // You can only sell the amount of shares available in your PIA
    val piaShares = AccountingUser.planInvestment.balance(organization.id).get.shareAmount
    // The check uses a strict greater-than, so selling exactly the whole PIA balance is allowed.
    // If the organization has no balance, the .get above throws before this check runs.
    if (shareAmount > piaShares) {
      throw new InsufficientSharesException("Pia account doesn't have enough shares(%s): %s".format(piaShares, shareAmount))
    }

    val sellOrder = new SellOrder
    sellOrder.owner = accountingUser
    sellOrder.organization = organization
    sellOrder.openMarket = true

    sellOrder.totalDollarAmount = Some(Money(0))
    sellOrder.totalDiscountAmount = Some(Money(0))
    sellOrder.customerPlacedAt = TimeSource.newDateTime
    // Throws if the user has no cash account. It also fails with ClassCastException if that
    // account's owner is not a CashTransPodAccount.
    sellOrder.paymentAccount = accountingUser.cashAccountSource.owner.toLObject.asInstanceOf[CashTransPodAccount]
    sellOrder.ipaddr = "0.0.0.0"

    // The state is advanced before save(), so the order is first persisted as pending.
    sellOrder.advanceStateTo(InvoiceState.pending)
    sellOrder.save()

    sellOrder.createOneTimeSaleLineItem(shareAmount, Some(accountingUser))

    val confirmation = sellOrder.createConfirmationNumber

    (sellOrder, confirmation)
  }

}
