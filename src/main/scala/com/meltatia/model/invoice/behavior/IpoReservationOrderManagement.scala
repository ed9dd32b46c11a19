/*
 * Runs the closing transitions of an IPO reservation order: each public action moves the order to
 * a new invoice state and reverses or stops its fund requests, returning the fund requests that
 * result. The actions withdraw, passiveOptOut, cancel and discard all go through terminate, which
 * first reverses through reverse and then stops each request with a matching fund request state.
 * release treats a pending order differently from the rest. releaseAndCreateBuyOrder runs release
 * before createBuyOrder, and createBuyOrder can take in an incoming ACH deposit only when the
 * order is already released_unpaid. The invoice comes from whatever mixes in the trait.
 */
package com.meltatia.model.invoice.behavior

import scala.collection.JavaConversions._
import com.meltatia.model.ach.FundRequest
import com.meltatia.util.logging.Logging
import com.meltatia.model.invoice.IpoReservationOrder
import com.meltatia.model.enums.InvoiceState
import com.meltatia.util.TimeSource
import com.meltatia.model.enums.FundRequestState
import com.meltatia.model.invoice.CashDepositOrder
import com.meltatia.util.Money
import com.meltatia.model.offer.Offer
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.user.NormalUser
import com.meltatia.model.unsorted.ConfirmationNumber
import com.meltatia.util.Formatting
import com.meltatia.model.ach.AchFundRequest
import com.meltatia.model.fund_flow.Cash
import com.meltatia.model.fund_flow.Bank
import com.meltatia.model.fund_flow.IncomingAchSource

trait IpoReservationOrderManagement extends Logging with Formatting {

  protected def invoice: IpoReservationOrder

  def withdraw(): List[FundRequest] = {
    terminate(InvoiceState.withdrawn, FundRequestState.withdrawn)
  }

  def passiveOptOut(): List[FundRequest] = {
    terminate(InvoiceState.failed_to_confirm, FundRequestState.failed_to_confirm)
  }

  def cancel(): List[FundRequest] = {
    terminate(InvoiceState.canceled, FundRequestState.discarded)
  }

  def discard(): List[FundRequest] = {
    // The fund requests are reversed and stopped before the cash deposit is looked at, so if more
    // than one deposit is found the exception comes after the requests have already been
    // terminated.
    val reverseFundRequests = terminate(InvoiceState.discarded, FundRequestState.discarded);
    discardCashDepositIfPossible
    reverseFundRequests
  }

  def release(): List[FundRequest] = {
    if (InvoiceState.pending == this.invoice.state) {
      // The state change is applied to the order loaded again by id, not to invoice itself, and
      // the get throws if no order with that id is found.
      val order = IpoReservationOrder.find(invoice.id).get
      order.advanceStateTo(InvoiceState.released_unpaid)
      // requests not yet funded get their transactions canceled, the others are reversed
      val belowFundedStates = FundRequestState.funded.getStatesBelow()
      for (fundRequest <- order.fundRequests) {
        if (belowFundedStates.contains(fundRequest.state)) {
          fundRequest.cancelTransactions()
        } else {
          fundRequest.reverse(Some(TimeSource.newDateTime))
        }
      }
      // Only the requests still in the funded state after the loop are returned.
      order.fundRequests.filter(_.state == FundRequestState.funded).toList
    } else {
      // Any order that is not pending goes to released, and every fund request it has is reversed.
      reverse(InvoiceState.released, invoice.findFundRequests)
    }
  }

  def releaseAndCreateBuyOrder(buyOrderAmount: Money): Tuple2[BuyOrder, ConfirmationNumber] = {
    // The return value of release is dropped on purpose. What matters is its state change: a
    // pending order becomes released_unpaid, which lets createBuyOrder look for an ACH source.
    release()
    createBuyOrder(buyOrderAmount)
  }

  def createBuyOrder(buyOrderAmount: Money): Tuple2[BuyOrder, ConfirmationNumber] = {
    val user = invoice.owner.toInstance[NormalUser]
    val offer = Offer.find(invoice.offerId).get
    // The sources are cash then bank. When an ACH request is found, an incoming ACH source with
    // its dollar amount and id is placed between them.
    var fundingSources = Seq(Cash(), Bank())
    if (InvoiceState.released_unpaid == invoice.state) {
      val achFundRequest = findAndDecoupleAchFundRequest()
      if (achFundRequest.isDefined) {
        fundingSources = Seq(Cash(), IncomingAchSource(Some(achFundRequest.get.dollarAmount), achFundRequest.get.id), Bank())
      }
    }
    user buySharesWithSourceOrder (offer,
      buyOrderAmount,
      Some(invoice),
      fundSources = fundingSources)
  }

  // Detaches an unfunded cash fund request from the ACH request that triggered it and returns that ACH request
  private def findAndDecoupleAchFundRequest(): Option[AchFundRequest] = {
    val cashFundRequestOption = invoice.findCashFundRequests.headOption
    var achFundRequest: Option[AchFundRequest] = None;
    
    if (cashFundRequestOption.isDefined) {
      val cashFundRequest = cashFundRequestOption.get
      
      // Only the first cash request is checked, and only when it has no fundedAt and an ACH
      // trigger. Clearing triggeredBy and saving unlinks the ACH request, and in every other case
      // None is returned and nothing is saved.
      if (cashFundRequest.fundedAt == null && 
        cashFundRequest.triggeredBy.isAchFundRequest) {
        
        achFundRequest = AchFundRequest.find(cashFundRequest.triggeredBy.id)
        cashFundRequest.triggeredBy = null
        cashFundRequest.save
      }
    }
    
    achFundRequest
  }

  private def reverse(newState: InvoiceState, fundRequests: java.util.List[FundRequest]): List[FundRequest] = {
    val order = IpoReservationOrder.find(invoice.id).get
    order.advanceStateTo(newState)

    val effectiveTime = TimeSource.newDateTime

    // Every reversal uses one shared effective time, and a reversal that gives None is left out,
    // so the result can be shorter than the input.
    fundRequests.toList
      .map(_.reverse(Some(effectiveTime)))
      .filter(_.isDefined)
      .map(_.get)
  }

  private def terminate(newInvoiceState: InvoiceState, newFundRequestState: FundRequestState): List[FundRequest] = {
    val fundRequests: java.util.List[FundRequest] = invoice.findFundRequests;

    // The same list, loaded only once, is reversed first and then stopped.
    val reverseFundRequests = reverse(newInvoiceState, fundRequests)

    fundRequests.map(_.stopFundRequestIfPossible(newFundRequestState))
    reverseFundRequests
  }

  private def withdrawCashDepositIfPossible(): Unit = {
    val cashDeposits = invoice.findTriggeringOrdersOfType(CashDepositOrder).toList

    // Exactly one deposit is needed here, and zero or several throw.
    if (cashDeposits.size == 1) {
      val cashDeposit = cashDeposits(0)
      cashDeposit.withdrawIfEligible;
    } else {
      throw new RuntimeException("Expected 1 but found %d triggering cash deposit orders for reservationId=%s"
        .format(cashDeposits.size, invoice.id))
    }
  }

  private def discardCashDepositIfPossible(): Unit = {
    val cashDeposits = invoice.findTriggeringOrdersOfType(CashDepositOrder).toList

    // Unlike the withdraw variant, finding no deposit here is accepted quietly.
    cashDeposits.size match {
      case 0 => // no cash deposit to discard.
      case 1 => {
        val cashDeposit = cashDeposits(0)
        cashDeposit.discardIfEligible;
      }
      case _ => {
        throw new RuntimeException("Expected 1 but found %d triggering cash deposit orders for reservationId=%s"
          .format(cashDeposits.size, invoice.id))
      }
    }

  }
}
