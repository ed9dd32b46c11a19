/*
 * Fund source that draws from a credit card, optionally capped and tied to a stored card account,
 * and that renders itself as localized text.
 */
package com.meltatia.model.fund_flow

import com.meltatia.i18n.Bundle
import com.meltatia.model.account.CreditCardAccount
import com.meltatia.util.Money

case class CreditCard(maxAmount:Option[Money] = None, fromAccountId:Option[String] = None) extends FundSource {
  def toDisplayString : String = {
    val accountOption = fromAccountId.map(CreditCardAccount.find(_).get)

    // Without an account id the unknown-card text is shown.
    accountOption.map{
      account => Bundle("fund_source.credit_card") format(Bundle(account.cardType.getResourceName), account.billingDetail.getAccountNumber.masked())
    }.getOrElse(Bundle("fund_source.credit_card.unknown"))
  }
}
