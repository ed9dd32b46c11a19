package com.meltatia.model.invoice

import com.meltatia.model.hibernate.Crud
import com.meltatia.util.{Shares, Money}
import javax.persistence._
import com.meltatia.model.account._
import com.meltatia.model.enums._

@Entity
@DiscriminatorValue(value="OneTimePurchaseLineItem")
class OneTimePurchaseLineItem extends PurchaseInvoiceLineItem {
  override def txAttributeList(): List[TxAttributes] = {
    val organization = invoice.organization
    val object_ = invoice.owner.toLObject
    // Customer is purchasing the shares and giving money to the organization
    val buyAccountSource: AccountSource = object_ match {
      // Only these two owner types are handled; any other owner makes this match throw a
      // MatchError.
      case n: com.meltatia.model.user.NormalUser => n.buyAccountSource(organization.id)
      case accounting: com.meltatia.model.accounting_user.AccountingUser => accounting.buyAccountSource(organization.id)
    }

    // A missing amount becomes zero, so the entries are still produced with no money moved.
    val dollarAmount = amount.getOrElse(new Money(0))

    // Checked before the sign flip below, where a 25 dollar purchase is recorded as -25 on the
    // buyer's side.
    if (dollarAmount < 0) {
      throw new RuntimeException("OneTimePurchaseLineItem transaction dollarAmounts may not be negative")
    }

    // A missing share amount skips this check and later becomes zero shares.
    if(shareAmount.isDefined && shareAmount.get < 0) {
      throw new RuntimeException("OneTimePurchaseLineItem transaction share amount may not be negative")
    }

    // There are two types of one-time purchases, "open-market" and "treasury"
    // In the case of an "open market purchase", the organization never holds the shares.  Instead shares
    // are purchased through a broker on the account's behalf.
    val txAttrs = if (invoice.openMarket) {
      // Money and shares go in separate entries, each carrying zero for the other quantity.
      List(
        // Transfer money from the customer's account to the organization's brokerage account
        TxAttributes(
          buyAccountSource,
          organization.brokerageBuyAccountSource,
          TransactionMarker.CustomerMoneyToBroker,
          -dollarAmount,
          0
        ),
        // Transfer shares from the organization's brokerage account to the customer's account
        TxAttributes(
          buyAccountSource,
          organization.brokerageBuyAccountSource,
          TransactionMarker.OpenMarketSharesFromBrokerToCustomer,
          0,
          shareAmount.getOrElse(new Shares(0))
        )
      )
    }
    else {
      // A "treasury" purchase where the organization holds the shares in treasury and it directly
      // transfers a quantity of shares to the user in exchange for dollars
      List(
        TxAttributes(
          buyAccountSource,
          organization.buyAccountSource,
          TransactionMarker.TreasurySharesFromOrgToCustomer,
          -dollarAmount,
          shareAmount.getOrElse(new Shares(0))
        )
      )
    }

    //Return the list of txAttributes we created.
    txAttrs

  }
}

object OneTimePurchaseLineItem extends Crud[OneTimePurchaseLineItem]
