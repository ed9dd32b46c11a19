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
 * A funding adjustment request between the debt and cash accounts of a user
 *
 */
@Entity @DiscriminatorValue("DebtAccountFundRequest")
class DebtAccountFundRequest extends FundRequest {

  override def txAttributeList() = {
    // The owner is read as a NormalUser.
    val user = invoice.owner.toInstance[NormalUser]()
    val shareAmount: Shares = 0

    // A debt fund request can only be a debit or a credit - never both
    val txAttributes = debitOrCredit match {
      // Debits go against the planInvestment cash account, credits against the user's own cash
      // account.
      case DebitOrCredit.debit =>
        TxAttributes(user.debtAccountSource, AccountingUser.planInvestment.cashAccountSource,
          TransactionMarker.AdjustmentCustomerDebtDebit, txAmount, shareAmount)

      case DebitOrCredit.credit =>
        TxAttributes(user.debtAccountSource, user.cashAccountSource, TransactionMarker.AdjustmentCustomerDebtCredit,
          txAmount, shareAmount)
    }

    // A debitOrCredit value matching neither case gives a MatchError.
    List(txAttributes)
  }
}

object DebtAccountFundRequest extends Crud[DebtAccountFundRequest]
