/*
 * Records ACH deposit and withdrawal fund requests and turns each into one transaction entry that
 * moves the request amount from the owner's bank account source to a cash account source. The
 * companion adds storage helpers and an implicit conversion to a proxied rejection behavior.
 */
package com.meltatia.model.ach

import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.ach.behavior.AchFundRequestRejection
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud
import com.meltatia.util.IdFactory
import com.meltatia.model.user.NormalUser
import com.meltatia.model.enums.{TransactionMarker, FundRequestSubType}
import com.meltatia.util.Shares._
import com.meltatia.model.invoice.TxAttributes

@Entity @DiscriminatorValue("AchFundRequest")
class AchFundRequest extends FundRequest {

    override def txAttributeList(): List[TxAttributes] = {

      import FundRequestSubType._

      val user = invoice.owner.toInstance[NormalUser]()
      val shareAmount = 0

      // Any subType other than AchDeposit or AchWithdrawal throws here, before the destination is
      // looked up.
      val marker = subType match {
      case AchDeposit => TransactionMarker.FundCustomerCashFromCustomerExternalAccount
      case AchWithdrawal => TransactionMarker.WithdrawalProceedsToCustomerBankViaAch
      case _ => throw new RuntimeException("invalid subType: %s".format(subType))
      }

      val destination = subType match {
      case AchDeposit => user.cashAccountSource
      case AchWithdrawal => user.cashWithdrawalAccountSource
      case _ => throw new RuntimeException("invalid subType: %s".format(subType))
      }

      // The entry always starts at the bank account source with a zero share amount; for example,
      // an AchWithdrawal goes to cashWithdrawalAccountSource.
      List(new TxAttributes(user.bankAccountSource, destination, marker, txAmount, shareAmount))

    }

  override def isAchFundRequest = true

}

object AchFundRequest extends Crud[AchFundRequest] with IdFactory with ActionProxyFactory {
  // wraps the request in a proxied rejection behavior
  implicit def achRequestToRejection(target: AchFundRequest): AchFundRequestRejection =
    // Being implicit, this lets rejection methods be called directly on an AchFundRequest.
    proxy(new AchFundRequestRejection { def fundRequest = target })
}
