/*
 * Turns a credit-card deposit request into one transaction from the invoice owner's credit-card
 * account source to their cash account source, carrying no shares. The companion adds persistence
 * and an implicit conversion so processor methods can be called on a request.
 */
package com.meltatia.model.paymentcards

import com.meltatia.model.ach.FundRequest
import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.util.Shares
import com.meltatia.util.Shares._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.user.NormalUser
import com.meltatia.model.enums._
import com.meltatia.model.invoice.{TxAttributes}
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.paymentcards.behavior.PaymentCardProcessor

@Entity
@DiscriminatorValue("CreditCardFundRequest")
class CreditCardFundRequest extends FundRequest {

  override def txAttributeList(): List[TxAttributes] = {
    val user = invoice.owner.toInstance[NormalUser]
    val shareAmount: Shares = 0
    // Only CreditCardDeposit is accepted; any other subtype throws, naming the subtype.
    val (marker, destination) = subType match {
      case FundRequestSubType.CreditCardDeposit =>
        (TransactionMarker.FundCustomerCashFromCustomerExternalAccount, user.cashAccountSource)
      case _ => throw new RuntimeException("invalid subType: %s".format(subType))
    }

    val source = user.creditCardAccountSource
    // Always a single entry, with txAmount as the amount and zero shares.
    List[TxAttributes](TxAttributes(source, destination, marker, txAmount, shareAmount))
  }

  override def isAchFundRequest: Boolean = false
  override def isCreditCardFundRequest: Boolean = true

}

object CreditCardFundRequest extends Crud[CreditCardFundRequest] with ActionProxyFactory {
  /**
   * Wraps the request in a proxied PaymentCardProcessor whose fundRequest is this target.
   */
  implicit def requestToPaymentProcess(target : CreditCardFundRequest) = proxy(new PaymentCardProcessor {def fundRequest = target})
}
