/*
 * Turns a completed buy trade into accounting transactions. It reloads the stored TradeInfo by id,
 * rejects bad amounts or missing executed shares, then chooses the transaction legs by exchange.
 * Market trades give two legs and Dealer trades give one. The companion object supplies Crud
 * persistence.
 */
package com.meltatia.model.trade

import com.meltatia.util.Money._
import com.meltatia.util.Money
import com.meltatia.util.Shares
import com.meltatia.model.invoice.TxAttributes
import javax.persistence._
import com.meltatia.model.enums._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.enums.TransactionMarker.BrokerExhangeCashForSharesMarket
import com.meltatia.model.enums.TransactionMarker.Loyal3FundsCommission
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.account.MarketAccountFinders._
import com.meltatia.model.enums.TransactionMarker.BrokerExchangeCashForSharesDealer

@Entity
@DiscriminatorValue("BuyTradeInfo") class BuyTradeInfo extends TradeInfo {

  // when the trade is complete, can create the accounting transactions that move assets and cash between accounts
  override def txAttributeList(): List[TxAttributes] = {
    // Option.get throws if no stored row matches this id, so the entity must be persisted before
    // this is called.
    val (tradeInfo) = (TradeInfo.find(this.id).get)
    // Because of short-circuiting, dollarAmount.get runs only for Dealer trades and throws there
    // if the amount is absent.
    if (tradeInfo.exchange == Exchange.Dealer && tradeInfo.dollarAmount.get < 0 ) {
    	throw new RuntimeException("cannot determine TradeInfo.txAttributes when share adjustment dollarAmount is < 0.  dollarAmount should never be < 0")
    } else if (tradeInfo.dollarAmount.exists(_ == 0)) {
    	throw new RuntimeException("cannot determine TradeInfo.txAttributes when dollarAmount is 0.  dollarAmount should never be 0")
    } else if (!tradeInfo.sharesExecuted.isDefined) {
    	throw new RuntimeException("cannot determine TradeInfo.txAttributes when shares is 0.  sharesExecuted should never be 0")
    } else {
    	// Cash comes from executed shares times price, not from the stored dollarAmount. For
    	// example, 10 shares at 25 gives 250, and each leg records -250. price.get throws if price
    	// is absent.
    	val dollarAmount : Money = tradeInfo.sharesExecuted.get * tradeInfo.price.get
	    
    	val txList = tradeInfo.exchange match {
          // The second Market leg moves the commission with zero shares. A missing broker fee
          // counts as 0.
          case Exchange.Market => List(TxAttributes(
				tradeInfo.organization.brokerageBuyAccountSource, // fromAccount
				marketAccountSource,  // toAccount
				BrokerExhangeCashForSharesMarket, //transactionMarker
				-dollarAmount, // cash
				tradeInfo.sharesExecuted.get), // assets
				TxAttributes(
				AccountingUser.planFees.buyAccountSource(tradeInfo.organization.id), // fromAccount
				tradeInfo.organization.brokerageBuyAccountSource,  // toAccount
				Loyal3FundsCommission, //transactionMarker
				-tradeInfo.brokerFeeAmount.getOrElse(new Money(0)), // cash
				Shares(0))) // assets

          case Exchange.Dealer => List(TxAttributes(
			    tradeInfo.organization.brokerageBuyAccountSource, // fromAccount
				tradeInfo.organization.dealerSellAccountSource,  // toAccount
				BrokerExchangeCashForSharesDealer, //transactionMarker
				-dollarAmount, // cash
				tradeInfo.sharesExecuted.get)) // assets

          // Treasury and any other exchange throw instead of returning a list.
          case _ => {
				   throw new UnsupportedOperationException("has not yet implemtned for Treasury and newly added exchange(trade id: %s, exchange: %s)."
				   											.format(tradeInfo.id, tradeInfo.exchange))
			   }
        }    
        
      txList

    }
  }
}

object BuyTradeInfo extends Crud[BuyTradeInfo] {}
