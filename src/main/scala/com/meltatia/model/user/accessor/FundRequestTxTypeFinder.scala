/*
 * Classifies a fund request into a FundReqTxType. It first looks at the invoice behind the first
 * triggered fund request, and for a BuyOrder also at that order's IPO reservation source. It falls
 * back to the request's own invoice type when there is no matching triggered invoice.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model.ach.FundRequest
import com.meltatia.model.invoice.{BuyOrder, CashDepositOrder, CashWithdrawalOrder, IpoReservationOrder}

trait FundRequestTxTypeFinder {
  def fundRequest: FundRequest

  def triggeredTxType: FundReqTxType.Value = {
    // Only the first triggered request is consulted; an empty list yields None and falls through
    // to the last case.
    fundRequest.triggeredFundRequests.headOption.map(_.invoice) match {
      case Some(ipoReservation: IpoReservationOrder) => {
        if(ipoReservation.isIpo)
          FundReqTxType.IPO_OFFER
        else
          FundReqTxType.FOLLOW_ON_OFFER
      }
      case Some(b: BuyOrder) => {
        // A null source invoice skips the lookup and counts as no reservation.
        val ipoReservationOrder = if(b.sourceInvoice == null) None else IpoReservationOrder.find(b.sourceInvoice.id)
        ipoReservationOrder match {
          // This guard must come before the plain follow-on case, which would otherwise catch it;
          // it also requires the request's own invoice to be a BuyOrder.
          case Some(ipo) if ipo.isFollowOn && fundRequest.invoice.entityType == classOf[BuyOrder] =>
            FundReqTxType.FOLLOW_ON_OFFER_OVER_ALLOCATED
          case Some(ipo) if ipo.isFollowOn =>
            FundReqTxType.FOLLOW_ON_OFFER
          case Some(ipo) =>
            FundReqTxType.IPO_OFFER_OVER_ALLOCATED
          // With no reservation source, the payment method alone decides: ACH or the card variant.
          case _ => {
            if (fundRequest.isAchFundRequest)
              FundReqTxType.ACH_DIRECT_OFFER
            else
              FundReqTxType.CC_DIRECT_OFFER
          }
        }
      }
      // This case is also reached when the triggered invoice is neither a reservation nor a
      // BuyOrder.
      case _ => {
        fundRequest.invoice match {
          case _:CashDepositOrder => FundReqTxType.USER_CASH_DEPOSIT
          case _:CashWithdrawalOrder => FundReqTxType.USER_CASH_WITHDRAWAL
          case _ => FundReqTxType.UNKNOWN
        }
      }
    }
  }
}

/**
 * Each value pairs a fixed id from 1 to 9 with a name string.
 */
object FundReqTxType extends Enumeration {
  val IPO_OFFER = Value(1, "ipo")
  val IPO_OFFER_OVER_ALLOCATED = Value(2, "ipo_over_allocated")
  val ACH_DIRECT_OFFER = Value(3, "ach_csop")
  val CC_DIRECT_OFFER = Value(4, "cc_csop")
  val USER_CASH_WITHDRAWAL = Value(5, "cash_withdrawal")
  val USER_CASH_DEPOSIT = Value(6, "cash_deposit")
  val FOLLOW_ON_OFFER = Value(7, "follow_on")
  val FOLLOW_ON_OFFER_OVER_ALLOCATED =  Value(8, "follow_on_over_allocated")
  val UNKNOWN= Value(9, "unknown_tx")
}
