/*
 * Builds a user's transaction-history rows for ACH and credit-card fund transfers.
 * transactionSummariesForFundTransfers queries fund requests through Hibernate criteria on
 * invoices owned by `user`, keeps the two transfer types, turns each into one or two rows with
 * toTransactionSummary and sorts them. toTransactionSummaryHelper works out the issuer name, the
 * posted flag and the signed amount. toDescription picks a localized Bundle message from the
 * triggered transaction type and whether the state is a rejection. A mixing class must supply
 * `user`.
 */
package com.meltatia.model.user.rendering

import collection.JavaConversions._
import com.meltatia.model.user.accessor._
import com.meltatia.util.{Money, Formatting}
import org.hibernate.criterion.{Restrictions => HRs}
import com.meltatia.model.account.Account
import com.meltatia.model.offer.{DirectOffer, AllocatedOffer}
import com.meltatia.model.user.NormalUser
import com.meltatia.model.invoice.{BuyOrder, Invoice,CashDepositOrder}
import org.joda.time.DateTime
import com.meltatia.model.enums._
import com.meltatia.model.ach.{AchFundRequest, FundRequest}
import com.meltatia.model.paymentcards.CreditCardFundRequest
import com.meltatia.i18n.Bundle

trait FundsTransferTransactionRendering extends Formatting {

  def user: NormalUser
  
  /**
   * True when the invoice total equals the offer's minimum, median or maximum dollar amount and
   * the invoice has an aipSchedule. For example, a total of 100 against amounts 50/100/200 on a
   * scheduled invoice counts as preset.
   */
  protected def isCsopPresetPurchase(buyOrder : Invoice) = {
    val csopOffer = DirectOffer.find(buyOrder.offerId).get
    (List(csopOffer.minimumDollarAmount.get, csopOffer.medianDollarAmount.get, csopOffer.maximumDollarAmount.get).contains(buyOrder.totalDollarAmount.get)) && !(isOneTimeBuy(buyOrder))
  }

  protected def isOneTimeBuyWithMultiFundSource(buyOrder : Invoice) = {
    // A one-time buy paid by more than one fund request. toDescription then shows the invoice
    // total rather than this request's own amount.
    isOneTimeBuy(buyOrder) && (buyOrder.findFundRequests.size > 1)
  }

  protected def isOneTimeBuy(buyOrder : Invoice) = {
    // An invoice with no aipSchedule counts as a one-time purchase.
    buyOrder.aipSchedule == null
  }

  def transactionSummariesForFundTransfers(filter: TransactionSummaryFilter) = {
    // When fund transfers are switched off, no query runs and the result is empty.
    if (!filter.showFundTransfers) {
      Nil
    } else {
      val fundTransferTypes = Array(classOf[AchFundRequest], classOf[CreditCardFundRequest])
      val criteria = FundRequest.criteria()

      // A date bound is added only when limitToDaysAgo is set. It compares updatedAt against
      // filter.fromDateTime.
      if (filter.limitToDaysAgo.isDefined) {
        criteria.add(HRs.ge("updatedAt", filter.fromDateTime))
      }

      //we don't want to display ach fund request reversals in regular user's transaction history
      val filterOutAchFRReversalCriterion = HRs.conjunction()
              .add(HRs.eq("subType", FundRequestSubType.AchWithdrawal))
              .add(HRs.isNotNull("reversalOf"))

      // Drops only requests that both have the AchWithdrawal subtype and point to a reversalOf.
      // Reversals of other subtypes stay in the list.
      criteria.add(HRs.not(filterOutAchFRReversalCriterion))

      // Joins to the invoice so the owner restriction applies to it. Listing subCriteria runs the
      // whole query and still returns FundRequest roots.
      val subCriteria = criteria.createCriteria("invoice")
      subCriteria.add(HRs.eq("owner.objectId", user.id))

      val fundRequests = subCriteria.list.toList.asInstanceOf[List[FundRequest]]
      // The type check runs in memory after the query, on entityType.
      val fundTransferRequests = fundRequests.filter(fundRequest => fundTransferTypes.contains(fundRequest.entityType))
      // Each request gives one or two rows. sorted needs an Ordering for TransactionSummary to be
      // in scope.
      fundTransferRequests.flatMap(fundRequest => toTransactionSummary(fundRequest)).sorted
    }
  }

  private def toTransactionSummary(fundRequest: FundRequest): List[TransactionSummary] = {
    fundRequest.state match {
      // A request rejected after funding gives two rows at createdAt: a completed row followed by
      // a rejection row. With txAmount 50 these carry -50 and +50, so they net to zero.
      case x if x == FundRequestState.rejected_after_funding =>
        List(
          toTransactionSummaryHelper(fundRequest, FundRequestState.completed, fundRequest.createdAt),
          toTransactionSummaryHelper(fundRequest, fundRequest.state, fundRequest.createdAt))
      case _ =>
        List(toTransactionSummaryHelper(fundRequest, fundRequest.state, fundRequest.createdAt))
    }
  }

  private def toTransactionSummaryHelper(fundRequest: FundRequest, state: FundRequestState, dateTime: DateTime) = {
    // The issuer comes from the invoice organization for a BuyOrder. For a CashDepositOrder it
    // comes from the AllocatedOffer's organization, and only when offerId is set. Every other case
    // gives null.
    def getOrganizationName(fundRequest: FundRequest) = {
      fundRequest.invoice match {
        case invoice: BuyOrder =>
          fundRequest.invoice.organization.name
        case invoice : CashDepositOrder =>
          if (fundRequest.invoice.offerId != null) {
            AllocatedOffer.find(fundRequest.invoice.offerId).map(allocatedOffer => allocatedOffer.organization.name).getOrElse(null)
          } else {
            null
          }
        case _ =>
          null
      }
    }

    // posted uses the request's real state, not the `state` argument. Both rows of a
    // rejected_after_funding pair are therefore posted.
    val posted = fundRequest.state == FundRequestState.completed || fundRequest.state == FundRequestState.rejected || fundRequest.state == FundRequestState.rejected_after_funding

    // Only the two transfer types have names. The caller's list is already limited to them before
    // it reaches this point.
    val organizationName: String = fundRequest.entityType match {
      case x if x == classOf[AchFundRequest] => getOrganizationName(fundRequest)
      case x if x == classOf[CreditCardFundRequest]=> getOrganizationName(fundRequest)
      case x => throw new UnsupportedOperationException("Unhandled FundRequest type, %s.  Please update NormalUserTransactionFinder#toTransactionSummary".format(x.getSimpleName))
    }

    // Signs by the passed state. With txAmount 25, a completed or pending row gives -25, a
    // rejected row gives 0 and a rejected_after_funding row gives +25.
    val amount = state match {
      case x if x == FundRequestState.rejected_after_funding =>
        Some(fundRequest.txAmount)
      case x if x == FundRequestState.rejected =>
        Some(Money(0))
      case _ => Some(-fundRequest.txAmount)
    }

    // The organization name is wrapped in Some as it is, and every row is marked as a fund
    // transfer.
    TransactionSummary(dateTime, toDescription(fundRequest, state), posted, isFundTransfer = true, issuer = Some(organizationName), debitOrCredit = amount)
  }

  private def displayPurchaseAmount(fundRequest : FundRequest) = fundRequest.invoice.totalDollarAmount.get.toCurrencyString

  /**
   * Both rejection states map to the same marker, so toDescription needs just two cases per
   * transaction type.
   */
  private def getStateForDescRendering(state : FundRequestState) = {
    state match {
      case FundRequestState.rejected | FundRequestState.rejected_after_funding => Some("Rejection")
      case _ => None
    }
  }
  
  private def toDescription(fundRequest: FundRequest, state: FundRequestState) = {
    // The amount is rendered as a credit. The account number is taken masked from the billing
    // detail of the invoice's payment account.
    val amount = fundRequest.txAmount.asCredit.toCurrencyString
    val accountNumber = fundRequest.invoice.paymentAccount.toInstance[Account].billingDetail.accountNumber.masked()
    val stateToRenderDesc = getStateForDescRendering(state)

    (fundRequest.triggeredTxType, stateToRenderDesc) match {
      case (FundReqTxType.IPO_OFFER, Some("Rejection")) => Bundle("tx_summary.ipo.deposit.rejected").format(amount, accountNumber)
      case (FundReqTxType.IPO_OFFER, None) => Bundle("tx_summary.ipo.deposit").format(accountNumber)
      case (FundReqTxType.IPO_OFFER_OVER_ALLOCATED, Some("Rejection")) => Bundle("tx_summary.ipo.deposit.overallocated.rejected").format(amount, accountNumber)
      case (FundReqTxType.IPO_OFFER_OVER_ALLOCATED, None) => Bundle("tx_summary.ipo.deposit.overallocated").format(accountNumber)
      case (FundReqTxType.FOLLOW_ON_OFFER, Some("Rejection")) => Bundle("tx_summary.transfer_funds.follow_on.deposit.rejected").format(amount, accountNumber)
      case (FundReqTxType.FOLLOW_ON_OFFER, None) => Bundle("tx_summary.transfer_funds.follow_on.deposit").format(accountNumber)
      case (FundReqTxType.FOLLOW_ON_OFFER_OVER_ALLOCATED, Some("Rejection")) => Bundle("tx_summary.transfer_funds.follow_on.deposit.overallocated.rejected").format(amount, accountNumber)
      case (FundReqTxType.FOLLOW_ON_OFFER_OVER_ALLOCATED, None) => Bundle("tx_summary.transfer_funds.follow_on.deposit.overallocated").format(accountNumber)
      // Rejected ACH purchases are split into preset, one-time and custom. Checking preset first
      // matters because that test already excludes one-time buys. All three messages show this
      // request's dollarAmount, the account and the invoice total.
      case (FundReqTxType.ACH_DIRECT_OFFER, Some("Rejection")) => {
        if (isCsopPresetPurchase(fundRequest.invoice)) {
          Bundle("tx_summary.transfer_funds.ach.monthly.preset.rejected").
            format(fundRequest.dollarAmount.toCurrencyString, accountNumber, displayPurchaseAmount(fundRequest))
        } else if (isOneTimeBuy(fundRequest.invoice)) {
          Bundle("tx_summary.transfer_funds.onetime.rejected").
            format(fundRequest.dollarAmount.toCurrencyString, accountNumber, displayPurchaseAmount(fundRequest))
        } else {
          Bundle("tx_summary.transfer_funds.ach.monthly.custom.rejected").
            format(fundRequest.dollarAmount.toCurrencyString, accountNumber, displayPurchaseAmount(fundRequest))
        }
      }
      // The multi-source test must come before the plain one-time test, since it is a subset of
      // it. Multi-source buys show the invoice total, while single-source and scheduled buys show
      // this request's amount.
      case (FundReqTxType.ACH_DIRECT_OFFER, None) => {
        if (isCsopPresetPurchase(fundRequest.invoice)) {
          Bundle("tx_summary.transfer_funds.ach.monthly.preset").format(accountNumber, amount)
        } else if (isOneTimeBuyWithMultiFundSource(fundRequest.invoice)) {
          Bundle("tx_summary.transfer_funds.onetime").format(accountNumber, displayPurchaseAmount(fundRequest))
        } else if (isOneTimeBuy(fundRequest.invoice)) {
          Bundle("tx_summary.transfer_funds.onetime").format(accountNumber, amount)
        } else {
          Bundle("tx_summary.transfer_funds.ach.monthly.custom").format(accountNumber, amount)
        }
      }
      case (FundReqTxType.USER_CASH_DEPOSIT, Some("Rejection")) => Bundle("tx_summary.transfer_funds.withdrawal_checking.rejected").format(amount, accountNumber)
      case (FundReqTxType.USER_CASH_DEPOSIT, None) => Bundle("tx_summary.transfer_funds.withdrawal_checking").format(accountNumber)
      case (FundReqTxType.USER_CASH_WITHDRAWAL, Some("Rejection")) => Bundle("tx_summary.transfer_funds.deposit_checking.rejected").format(amount, accountNumber)
      case (FundReqTxType.USER_CASH_WITHDRAWAL, None) => Bundle("tx_summary.transfer_funds.deposit_checking").format(accountNumber)
      // Credit-card transfers use the preset message keys whatever the purchase kind.
      case (FundReqTxType.CC_DIRECT_OFFER, Some("Rejection")) => Bundle("tx_summary.transfer_funds.cc.monthly.preset.rejected").format(accountNumber, amount)
      case (FundReqTxType.CC_DIRECT_OFFER, None) => Bundle("tx_summary.transfer_funds.cc.monthly.preset").format(accountNumber, amount)
      // Any unmatched type-and-state pair throws, which stops the whole summary list being built.
      case _ => throw new RuntimeException("Can't find description for this fund request %s with id %s: ".format(fundRequest.toString, fundRequest.id));
    }
  }
}
