package com.meltatia.model
package fund_flow

import com.meltatia.i18n.Bundle
import account.BankAccount
import com.meltatia.util.Money

case class Bank(
               // Maximum amount to take from this fund source. None means
               // take remaining amount.  If value, then take the minimum of
               // this amount and 100% of the remaining amount.
                   maxAmount: Option[Money]=None,
               // The bank account to get money from. The Id here is the
               // internal Id of our BankAccount object, not the processor's id.
               fromAccountId: Option[String]=None
) extends FundSource
    {
        def toDisplayString: String =
        {
            // The .get means an id that finds no account fails here instead of falling back; only
            // a None id shows the unknown label.
            val accountOption = fromAccountId.map{ accountId =>
                BankAccount.find(accountId).get}

            accountOption.map{ account =>
                // The account number is masked before it reaches the display string.
                Bundle("fund_source.checking").format(
                    account.billingDetail.getAccountNumber.masked())
            }.getOrElse(Bundle("fund_source.checking.unknown"))
        }
    }
