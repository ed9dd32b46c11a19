package com.meltatia.model.trade

import com.meltatia.model.enums.{Exchange, TransactionMarker}
import com.meltatia.model.hibernate.Crud

import javax.persistence._

import com.meltatia.util.Money._
import com.meltatia.util.Shares._

import com.meltatia.model.organization.Organization
import com.meltatia.model.invoice.TxAttributes
import com.meltatia.model.account.MarketAccountFinders
import com.meltatia.model.accounting_user.AccountingUser

import scala.beans.BeanProperty

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.trade.behavior.SellTradeInfoManagement

@Entity
@DiscriminatorValue(value="SellTradeInfo")
class SellTradeInfo extends TradeInfo {

  /**
   * Defaults to false, so a sell routes to the market or the dealer unless set.
   */
  @Column(name="liquidation")
  @BeanProperty
  var liquidation:Boolean = false

  /**
   * If this trade is filled, returns the list of attributes to create a transaction.
   * If this trade is a sell as a result of an account liquidation, shares will flow between
   * the DealerBuy account and the brokerage sell account.
   * If the trade is a sell on the open market, money will flow
   * from the market to the plan.
   */
  override def txAttributeList(): List[TxAttributes] = {
    // Checks run against the stored row, not this instance; .get throws if no row has this id.
    val tradeInfo = SellTradeInfo.find(this.id).get
    // Zero passes; only a missing or negative amount is rejected.
    if (tradeInfo.dollarAmount == None || tradeInfo.dollarAmount.get < 0)
      throw new RuntimeException(
          "cannot determine SellTradeInfo.txAttributes when dollarAmount is less than 0." +
          "  Transactions can only be created after the trade is executed (which sets dollarAmount)")
    if (!tradeInfo.sharesExecuted.isDefined)
       throw new RuntimeException("cannot determine SellTradeInfo.txAttributes when sharesExecuted is 0. " +
       "Transactions can only be created after the trade is executed (which sets sharesExecuted)")

    // If this is a liquidation of a plan, the Dealer Buy account is used.
    // Otherwise, the market is used, or the Dealer if the exchange is set to Dealer
    val shareSinkAccountSource = {
      if (this.liquidation) Organization.object2finders(organization).dealerBuyAccountSource
      else if (this.exchange == Exchange.Dealer) Organization.object2finders(organization).dealerSellAccountSource
      else MarketAccountFinders.marketAccountSource
    }

    val shareSinkMarker = {
      // Liquidation and dealer sells share this marker; only the sink account differs between
      // them.
      if (this.liquidation) TransactionMarker.BatchedSharesFromBrokerToDealer
      else if (this.exchange == Exchange.Dealer) TransactionMarker.BatchedSharesFromBrokerToDealer
      else TransactionMarker.BatchedSharesFromBrokerToMarket
    }
    val brokerSellSource = Organization.object2finders(organization).brokerageSellAccountSource

    // The plan-holding sell account is looked up per organization id.
    val planSellSource = AccountingUser.object2finder(AccountingUser.planHolding).sellAccountSource(organization.id)

    // Record the amount the market pays for the shares as negative value (flows in one direction)
    List(
      new TxAttributes(shareSinkAccountSource,
        brokerSellSource, shareSinkMarker, dollarAmount= -this.dollarAmount.get, shareAmount=this.sharesExecuted.get),
      new TxAttributes(brokerSellSource,
        planSellSource, TransactionMarker.SaleProceedsFromBrokerToPlanHolding, dollarAmount= -this.dollarAmount.get, shareAmount=0))

  }
}

object SellTradeInfo extends Crud[SellTradeInfo] with ActionProxyFactory {

  /**
   * Lets a SellTradeInfo call SellTradeInfoManagement methods, with the instance wrapped through
   * proxy.
   */
  implicit def info2management(target:SellTradeInfo): SellTradeInfoManagement = proxy(
    new SellTradeInfoManagement {
      def tradeInfo:SellTradeInfo = target
    }
  )
}
