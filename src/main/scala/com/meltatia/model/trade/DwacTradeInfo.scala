package com.meltatia.model.trade

import com.meltatia.model.invoice.TxAttributes
import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.enums.TransactionMarker.DwacSharesFromTreasury

@Entity
@DiscriminatorValue("DwacTradeInfo") class DwacTradeInfo extends TradeInfo {

  //  when the trade is complete, can create the accounting transactions that move assets and cash
  //    between accounts
  //
  //  DWACs: funds move from the treasury to the organization's buy account
  override def txAttributeList(): List[TxAttributes] = {
    // Reloads the persisted TradeInfo by this id; .get throws if no row exists. Unlike buys, the
    // cash is the stored dollarAmount, not shares times price.
    val tradeInfo = TradeInfo.find(this.id).get
    if (tradeInfo.dollarAmount.forall(_ == 0)) {
      throw new RuntimeException("cannot determine TradeInfo.txAttributes when dollarAmount is 0.  dollarAmount should never be 0")
    } else if (!tradeInfo.shares.isDefined) {
      throw new RuntimeException("cannot determine TradeInfo.txAttributes when shares is 0.  shares should never be 0")
    } else {
      // A DWAC gives just one transaction:
      // transaction =>
      //		fromAccount:= treasuryAccountSource
      //    		toAccount:= buyAccountSource
      //              usdAmount := dollarAmount
      //              securityAmount: = -shares
      List(TxAttributes(
        tradeInfo.organization.treasuryAccountSource, // fromAccount
        tradeInfo.organization.buyAccountSource, // toAccount
        DwacSharesFromTreasury,
        tradeInfo.dollarAmount.get, // cash
        -tradeInfo.shares.get)) // assets
    }
  }
}

object DwacTradeInfo extends Crud[DwacTradeInfo] {}
