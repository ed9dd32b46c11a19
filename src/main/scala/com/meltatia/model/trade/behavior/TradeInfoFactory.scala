/*
 * Declares how trade records are made for an organization: one from IPO allocations, three buy
 * trades from buy order ids, and three sell trades from invoice ids, each returning the matching
 * TradeInfo subtype.
 */
package com.meltatia.model.trade.behavior

import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.trade.SellTradeInfo
import com.meltatia.action.RubySimulation
import com.meltatia.model.trade.DwacTradeInfo
import com.meltatia.job.allocation.IpoAllocation
import com.meltatia.model.trade.BuyTradeInfo

trait TradeInfoFactory {

  def createIpoTradeInfo(organizationId: String, allocations: List[IpoAllocation]): TradeInfo

  def createOpenMarketBuyTrade(organizationId: String, buyOrderIds: Seq[String]): BuyTradeInfo

  def createTreasuryBuyTrade(organizationId: String, buyOrderIds: Seq[String]): DwacTradeInfo

  def createDealerBuyTrade(organizationId: String, buyOrderIds: Seq[String]): BuyTradeInfo

  @RubySimulation
  def createSellTradeInfo(organizationId: String, invoiceIds: List[String]): SellTradeInfo

  @RubySimulation
  def createLiquidationSellTradeInfo(organizationId: String, invoiceId: String, stockQuoteId: String): SellTradeInfo

  def createShareAdjustmentSellTradeInfo(organizationId: String, invoiceIds: List[String]): SellTradeInfo

  /**
   * Links a single invoice to a trade that already exists.
   */
  def linkOrderToTrade(tradeInfo: TradeInfo, invoiceId: String): Unit
}
