package com.meltatia.model.ach

import scala.collection.JavaConversions._
import javax.persistence._
import com.meltatia.util.Shares
import com.meltatia.model.user._
import com.meltatia.model.accounting_user._
import com.meltatia.model.invoice._
import com.meltatia.model.hibernate._
import com.meltatia.model.enums._

/**
 * A funding request that transfers funds in and out of the user's cash account.
 *
 */
@Entity @DiscriminatorValue("CashAccountFundRequest")
class CashAccountFundRequest extends FundRequest {

  /*
   * These are the only fund request sub-types we handle.
   */
  override def txAttributeList() = {

      // These are used for all cases
      val shareAmount: Shares = 0
      // reversalOf may be null, so Option turns a missing original request into a non-reversal.
      val reversal = Option(reversalOf).isDefined

      /*
       * Picks the transaction marker from the sub-type, the reversal flag and the invoice state.
       * Any other combination is rejected.
       */
      val txMarker = (subType, reversal, invoice.state) match {

        // Withdrawals
        case (FundRequestSubType.CashWithdrawal, false, _)            => TransactionMarker.ReserveCustomerCashForWithdrawal

        // regular IPO Reservation + reverse
        case (FundRequestSubType.CashIpoReservation, false, _)        => TransactionMarker.FundBuyFromCustomerCashAccount
        // The released case must stay above the general reversal case, or IPO reservation releases
        // would take the cancel-refund marker.
        case (FundRequestSubType.CashIpoReservation, true, InvoiceState.released)     => TransactionMarker.FundCustomerCashFromIpoReservationRelease
        case (FundRequestSubType.CashIpoReservation, true, _)         => TransactionMarker.CancelBuyRefundCustomerCashAccount

        // regular Buy transactions + reverse
        case (FundRequestSubType.CashSharesBuy, false, _)             => TransactionMarker.FundBuyFromCustomerCashAccount
        // A buy reversal is accepted only on a canceled invoice; other states reach the error
        // below.
        case (FundRequestSubType.CashSharesBuy, true, InvoiceState.canceled)          => TransactionMarker.CancelBuyRefundCustomerCashAccount

        // regular Sell transactions
        case (FundRequestSubType.CashSharesSell, false, _)            => TransactionMarker.SaleProceedsToCustomerCash

        // Adjustments
        case (FundRequestSubType.CashCreditAdjustment, false, _)      => TransactionMarker.AdjustmentCustomerCashCredit
        case (FundRequestSubType.CashDebitAdjustment, false, _)       => TransactionMarker.AdjustmentCustomerCashDebit

        // Reversals of withdrawals, sells and adjustments, and any other sub-type, fail here
        // before any account is resolved.
        case _ => throw new RuntimeException("Can't handle subType=%s, isReversal=%s, invoice.state=%s".format(
          subType, reversal, invoice.state))
      }

      // Resolve the accounts from the invoice owner and the FundRequest sub-type.
      val (sourceAcc, destinationAcc) = invoice.owner.toLObject match {
        // An owner that is neither a NormalUser nor an AccountingUser gives a MatchError.
        case user:NormalUser =>
          val subTypeAccount = subType match {
            case FundRequestSubType.CashWithdrawal => user.cashWithdrawalAccountSource
            case FundRequestSubType.CashIpoReservation => user.buyAccountSource(organization.id)
            case FundRequestSubType.CashSharesBuy => user.buyAccountSource(organization.id)
            case FundRequestSubType.CashSharesSell => user.sellAccountSource(organization.id)
            // Both adjustment directions use the planInvestment cash account; the marker alone
            // tells credit from debit.
            case FundRequestSubType.CashCreditAdjustment | FundRequestSubType.CashDebitAdjustment => AccountingUser.planInvestment.cashAccountSource
          }
          val cashAccount = user.cashAccountSource
          (cashAccount, subTypeAccount)
        // Accounting users are handled only for share buys and sells.
        case au:AccountingUser =>
          val subTypeAccount = subType match {
            case FundRequestSubType.CashSharesBuy => au.buyAccountSource(organization.id)
            case FundRequestSubType.CashSharesSell => au.sellAccountSource(organization.id)
            case _ => throw new RuntimeException("Unexpected fund request subtype %s".format(subType))
          }
          val cashAccount = au.cashAccountSource
          (cashAccount, subTypeAccount)
      }

      // Always a single entry, and the share amount is always zero for cash movements.
      List(TxAttributes(sourceAcc, destinationAcc, txMarker, txAmount, shareAmount))

  }

  override def isCashAccountFundRequest = true
}

object CashAccountFundRequest extends Crud[CashAccountFundRequest]
