/*
 * Labels a fund request with a FundReqTxType, judging first by the invoice of the first request it
 * triggered and otherwise by its own invoice.
 */
package com.meltatia.model.ach.finder

import com.meltatia.model.ach.FundRequest
import com.meltatia.model.invoice._

trait FundRequestOfferFinder {
  def fundRequest: FundRequest

  import FundReqTxType._
  def triggeredTxType: FundReqTxType.Value =
  {
    val triggered = FundRequest.object2finders(fundRequest).triggeredFundRequests
    // Case order matters here: a buy order whose sourceInvoice is an IpoReservationOrder is
    // labelled IPO_OFFER_OVER_ALLOCATED even when the request is ACH. When there is no triggered
    // request, None drops through to the cash checks.
    triggered.headOption.map(_.invoice) match {

      //The purchases that have been allocated an IPO
      case Some(ipo: IpoReservationOrder) =>
        IPO_OFFER

      //a buy order that originated from an IPO reservation
      case Some(buyOrder: BuyOrder) if (buyOrder.sourceInvoice != null && buyOrder.sourceInvoice.isInstanceOf[IpoReservationOrder]) =>
        IPO_OFFER_OVER_ALLOCATED

      //an ach funding request
      case Some(buyOrder: BuyOrder) if (fundRequest.isAchFundRequest) =>
        ACH_DIRECT_OFFER

      //cc/other funding request
      case Some(buyOrder: BuyOrder) =>
        CC_DIRECT_OFFER

      //cash deposit or withdrawal, otherwise unknown
      case _ =>
        fundRequest.invoice match {
          case cashDepositOrder: CashDepositOrder =>
            USER_CASH_DEPOSIT

          case cashWithdrawalOrder: CashWithdrawalOrder =>
            USER_CASH_WITHDRAWAL

          case _ =>
            UNKNOWN
        }
    }
  }
}

/**
 * Each value has a fixed id and a lowercase name, which toString and withName use.
 */
object FundReqTxType extends Enumeration {
  val IPO_OFFER = Value(1, "ipo")
  val IPO_OFFER_OVER_ALLOCATED = Value(2, "ipo_over_allocated")
  val ACH_DIRECT_OFFER = Value(3, "ach_csop")
  val CC_DIRECT_OFFER = Value(4, "cc_csop")
  val USER_CASH_WITHDRAWAL = Value(5, "cash_withdrawal")
  val USER_CASH_DEPOSIT = Value(6, "cash_deposit")
  val UNKNOWN = Value(7, "unknown_tx")
}
