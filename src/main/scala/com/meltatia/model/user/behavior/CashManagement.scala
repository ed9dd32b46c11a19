/*
 * Builds cash deposit and withdrawal orders for the user and returns the ids of what was created
 * in a FundsResult. Each method fills in an order, sets its state, then has the order create its
 * line item and fund requests, so the line item and requests are made from an order that is
 * already populated. The organization-based deposit takes its starting state from
 * initialOrderState: pending for a verified user, unverified otherwise. The other deposit and the
 * withdrawal always start pending, use the user's own bank account and create an alert for the
 * user.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.enums.{FundRequestSubType, FundRequestState, InvoiceState}
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.model.invoice._
import com.meltatia.model.offer.Offer
import com.meltatia.model.organization.Organization
import com.meltatia.model.user.NormalUser
import com.meltatia.util.logging.Logging
import com.meltatia.util.{ IdFactory, Money, TimeSource }
import NormalUser.object2finders
import NormalUser.object2notices
import NormalUser.object2user
import com.meltatia.action.{AuditField, Audit}

/**
 * The ids of the order, line item and fund requests created by a fund transfer.
 */
case class FundsResult(orderId: String, lineItemId: String, achFundRequestId: String, cashFundRequestId: Option[String] = None) {
  /**
   * Only the two fund request ids are printed: a null ACH id shows as "null" and an absent cash id
   * as "None", while orderId and lineItemId are left out.
   */
  override def toString(): String = {
    def idstr(id: String): String = if (id == null) "null" else id
    "FundsResult(achFundRequestId=%s, cashFundRequestId=%s)".format(idstr(achFundRequestId), cashFundRequestId.getOrElse("None"))
  }
}

/**
 * The behavior of a user w.r.t. managing fund transfers into and out of CE.
 */
trait CashManagement extends InitialStateManagement with IdFactory with Logging {

  def user: NormalUser

  /**
   *   When depositing funds on behalf of a user an organization is needed.
   */
  def depositFunds(amount: Money, organizationId: String, offerId: Option[String], remoteAddress: String, bankAccountId: String): FundsResult = {

    // The get throws NoSuchElementException for an unknown organization id, so nothing is built
    // for a bad id.
    val organization = Organization.find(organizationId).get

    // A given offer id is checked by lookup, which throws if it is unknown, and the found offer's
    // id is stored; with no offer id the order's offerId is null.
    val validatedOfferId = if (offerId.isDefined) {
      Offer.find(offerId.get).get.id
    } else {
      null
    }

    /*
    The account must exist.
     */
    val bankAccount = com.meltatia.model.account.BankAccount.find(bankAccountId).get
    /*
     * The correct initial state for the order type.
     */
    val orderState = initialOrderState(new CashDepositOrderType)

    val depositOrder = new CashDepositOrder()
    depositOrder.owner = user
    depositOrder.organization = organization
    depositOrder.offerId = validatedOfferId
    depositOrder.totalDollarAmount = Some(amount)
    depositOrder.paymentAccount = bankAccount
    depositOrder.ipaddr = remoteAddress
    depositOrder.customerPlacedAt = TimeSource.newDateTime

    // For a user who is not verified this is unverified; for a verified user it is pending.
    depositOrder.advanceStateTo(orderState)

    val depositLineItem = depositOrder.createCashDepositLineItem(user, amount)
    val fundRequest = depositOrder.createAchDebit(amount)
    FundsResult(depositOrder.id, depositLineItem.id, achFundRequestId = fundRequest.id)
  }

  /**
   * Records the amount in the audit entry; this deposit has no organization or offer, skips the
   * verification check and adds a deposit request alert.
   */
  @Audit(category = "fund_transfer", subcategory = "deposit", description = "deposit funds")
  def depositFunds(@AuditField("amount") amount: Money, remoteAddress: String): FundsResult = {
    val depositOrder = new CashDepositOrder()
    depositOrder.owner = user
    depositOrder.totalDollarAmount = Some(amount)
    depositOrder.paymentAccount = user.bankAccount
    depositOrder.ipaddr = remoteAddress
    depositOrder.customerPlacedAt = TimeSource.newDateTime

    depositOrder.advanceStateTo(InvoiceState.pending)

    val depositLineItem = depositOrder.createCashDepositLineItem(user, amount)
    val fundRequest = depositOrder.createAchDebit(amount)
    user.createFundDepositRequestAlert(amount)
    FundsResult(depositOrder.id, depositLineItem.id, achFundRequestId = fundRequest.id)
  }

  @Audit(category = "fund_transfer", subcategory = "withdraw", description = "withdraw funds")
  def withdrawFunds(@AuditField("amount") amount: Money, remoteAddress: String): FundsResult = {

    // Checked before any order is built.
    user.failIfFrozen("withdraw funds")

    val withdrawalOrder = new CashWithdrawalOrder()
    withdrawalOrder.owner = user
    // A withdrawal is never tied to an organization.
    withdrawalOrder.organization = null
    withdrawalOrder.totalDollarAmount = Some(amount)
    withdrawalOrder.paymentAccount = user.bankAccount
    withdrawalOrder.ipaddr = remoteAddress
    withdrawalOrder.customerPlacedAt = TimeSource.newDateTime
    withdrawalOrder.advanceStateTo(InvoiceState.pending)

    val withdrawalLineItem = withdrawalOrder.createCashWithdrawalLineItem(user, amount)
    // TODO: do we want to do anything with the cashFundRequest?
    val achFundRequest = withdrawalOrder.createAchCredit(amount)
    // The cash account debit is created already completed, while the ACH credit keeps whatever
    // state createAchCredit gives it; both ids are returned.
    val cashFundRequest = withdrawalOrder.createCashAccountDebit(amount, FundRequestSubType.CashWithdrawal, initialState = FundRequestState.completed)
    user.createTransferFundsRequestAlert(amount)

    FundsResult(withdrawalOrder.id, withdrawalLineItem.id, achFundRequestId = achFundRequest.id, cashFundRequestId = Some(cashFundRequest.id))
  }
}
