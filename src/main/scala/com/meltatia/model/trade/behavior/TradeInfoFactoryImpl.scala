/*
 * Builds, saves and links trade records for an organization's invoices. All buy trades share one
 * path: an initializer function picks the trade type, funded invoices are moved to executing,
 * their total_dollar_amount values are summed into dollarAmount, and the saved trade is linked to
 * those invoices by one multi-row insert into order_trade_infos. Sell trades move pending invoices
 * to executing, total the shares of their OneTimeSaleLineItem rows and are linked the same way.
 * IPO trades are built from allocation totals and the offer's settlement date, then saved and
 * given transactions. Every path saves the trade before linking or creating transactions.
 */
package com.meltatia.model.trade.behavior

import com.meltatia.util.Shares
import com.meltatia.model.organization.Organization
import com.meltatia.model.trade.TradeInfo
import com.meltatia.util.Money
import com.meltatia.model.trade.SellTradeInfo
import com.meltatia.util.logging.Logging
import com.meltatia.model.ipo.IpoPrice
import com.meltatia.model.invoice.behavior.InvoiceStateManagement
import com.meltatia.action.RubySimulation
import com.meltatia.util.Formatting
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.trade.DwacTradeInfo
import com.meltatia.model.enums.Exchange
import java.sql.Date
import com.meltatia.util.IdFactory
import com.meltatia.job.allocation.IpoAllocation
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.TimeSource
import org.joda.time.DateTime
import com.meltatia.config.CoreConfig
import com.meltatia.model.trade.BuyTradeInfo
import com.meltatia.model.invoice.OneTimeSaleLineItem

class TradeInfoFactoryImpl extends TradeInfoFactory with Logging with Formatting {

  /**
   * Each allocation's shares count once per participant; e.g. allocations of 10 shares for 3
   * participants and 5 shares for 2 give shareTotal 40.
   */
  override def createIpoTradeInfo(organizationId: String, allocations: List[IpoAllocation]): TradeInfo = {

    // Both lookups use get, so a missing IpoPrice or Organization throws NoSuchElementException.
    val ipoPrice = IpoPrice.findByProperty("organization.id" -> organizationId).get
    val organization = Organization.find(organizationId).get

    var shareTotal: Shares = 0
    var dollarTotal: Money = 0
    for (index <- 0 until allocations.length) {
      val allocation = allocations(index)
      shareTotal += allocation.allocatedShares * allocation.participantCount
      dollarTotal += allocation.allocatedAmount * allocation.participantCount
    }

    val offer = AllocatedOffer.find(ipoPrice.offer.id)

    // A missing AllocatedOffer ends the IPO trade with a RuntimeException before anything is
    // saved.
    val settlementDate = offer map {
      _.getSettleAt
    } match {
      case Some(settlementDate) => settlementDate
      case _ => {
        throw new RuntimeException("No settlement date set on the offer!")
      }
    }

    val now = TimeSource.newDateTime
    // We leave shareTotal unchanged, but calculate tradeTotalAmount based on whole shares.
    val wholeSharesTotal = shareTotal.toWholeShares()
    val tradeTotalAmount: Money = ipoPrice.price.get * wholeSharesTotal

    val tradeInfo = new DwacTradeInfo
    setRequiredFieldsForPurchaseTrade(tradeInfo, organization, tradeTotalAmount, now)

    tradeInfo.brokerFeeAmount = Option[Money](0)
    // shares keeps the unrounded total, while sharesExecuted holds the whole-share count that
    // tradeTotalAmount was priced on.
    tradeInfo.shares = Option(shareTotal)
    tradeInfo.price = ipoPrice.price
    tradeInfo.tradeIdentifier = organization.id
    tradeInfo.details = null
    tradeInfo.sharesExecuted = Option(wholeSharesTotal)
    tradeInfo.settledAt = settlementDate
    tradeInfo.settledOn = settlementDate.toSqlDate()
    tradeInfo.tradedOn = new Date(now.getMillis)
    tradeInfo.closingPrice = ipoPrice.price
    tradeInfo.brokerFeeAmount = Option[Money](0)
    tradeInfo.executionScheduledAt = now
    // Transactions are created only after the trade has been saved.
    tradeInfo.save()
    tradeInfo.createTransactions()
    tradeInfo
  }

  /**
   * The three buy variants differ only in the initializer passed in: a plain BuyTradeInfo, a
   * DwacTradeInfo carrying the latest closing price, or a BuyTradeInfo on the dealer exchange.
   */
  override def createOpenMarketBuyTrade(organizationId: String, buyOrderIds: Seq[String]): BuyTradeInfo = {
    createCsopPurchaseTrade(organizationId, buyOrderIds, initializeBuyTradeInfo)
  }

  override def createTreasuryBuyTrade(organizationId: String, buyOrderIds: Seq[String]): DwacTradeInfo = {
    createCsopPurchaseTrade(organizationId, buyOrderIds, initializeDwacTradeInfo)
  }

  def createDealerBuyTrade(organizationId: String, buyOrderIds: Seq[String]): BuyTradeInfo = {
    createCsopPurchaseTrade(organizationId, buyOrderIds, initializeDealerBuyTradeInfo)
  }

  /**
   * Type parameter A lets each caller get back the exact subtype its initializer builds. The id
   * list must be non-empty and no longer than CoreConfig.batchMaxEntries, else require throws
   * IllegalArgumentException.
   */
  private def createCsopPurchaseTrade[A <: TradeInfo](organizationId: String, buyOrderIds: Seq[String], tradeInitializer: (Organization) => A): A = {
    require(buyOrderIds.nonEmpty)
    require(buyOrderIds.size <= CoreConfig.batchMaxEntries)

    val organization = Organization.find(organizationId).get
    val now = TimeSource.newDateTime
    // The initializer runs before any invoice state changes, so a Treasury trade with no stock
    // quote fails without moving invoices to executing.
    val tradeInfo = tradeInitializer(organization)

    val executingInvoiceIds = updateInvoicesToExecuting(buyOrderIds, organizationId)
    // Only invoices that really changed state are summed and linked; ids that were not funded are
    // dropped here.
    val dollarAmount = findTotalPurchaseDollars(executingInvoiceIds)
    setRequiredFieldsForPurchaseTrade(tradeInfo, organization, dollarAmount, now)
    tradeInfo.save()
    linkOrdersToTrade(tradeInfo, executingInvoiceIds);

    tradeInfo
  }

  private def initializeDwacTradeInfo(organization: Organization): DwacTradeInfo = {
    // Fails when the organization has no latest stock quote; otherwise that quote's price becomes
    // the closing price.
    val closingPrice = organization.latestStockQuote getOrElse {
      throw new RuntimeException("Can't create Treasury trade for %s because no stock quote is available".format(organization.name))
    } price

    val tradeInfo = new DwacTradeInfo
    tradeInfo.closingPrice = Some(closingPrice)
    tradeInfo
  }

  private def initializeBuyTradeInfo(organization: Organization): BuyTradeInfo = {
    new BuyTradeInfo
  }

  private def initializeDealerBuyTradeInfo(organization: Organization): BuyTradeInfo = {
    val tradeInfo = new BuyTradeInfo
    tradeInfo.exchange = Exchange.Dealer
    tradeInfo
  }

  private def setRequiredFieldsForPurchaseTrade(tradeInfo: TradeInfo, organization: Organization, dollarAmount: Money, cutoffAt: DateTime): Unit = {
    tradeInfo.organization = organization
    tradeInfo.ticker = organization.ticker
    tradeInfo.dollarAmount = Some(dollarAmount)
    tradeInfo.cutoffAt = cutoffAt
    // Each new trade starts at lockVersion 1.
    tradeInfo.lockVersion = Option(1L)
  }

  /**
   * Also validates that at least one invoice was updated to executing state.
   */
  private def updateInvoicesToExecuting(invoiceIds: Seq[String], organizationId: String): Seq[String] = {
    // Returns the subset of ids moved from funded to executing; an empty result throws, so callers
    // always get at least one id.
    val executingInvoiceIds = InvoiceStateManagement.recordStateChangeForIds(
      InvoiceState.funded, InvoiceState.executing, invoiceIds)

    info("updateInvoicesToExecuting - %d of %d invoiceIds were updated from funded to executing".format(
      executingInvoiceIds.size, invoiceIds.size))
    logStringsUpToMaxSize("updateInvoicesToExecuting invoiceIds updated to executing:", executingInvoiceIds)

    if (!executingInvoiceIds.isEmpty) {
      executingInvoiceIds
    } else {
      warn("Failed to update invoices state from funded to executing: %s".format(invoiceIds.mkString(", ")))
      throw new RuntimeException("No invoices were updated from funded to processing so we cannot create a trade. organizationId=%s".format(organizationId))
    }

  }

  private def findTotalPurchaseDollars(executingInvoiceIds: Seq[String]): Money = {
    // The whole id list binds to the single IN placeholder, and the one aggregate row is read with
    // head. The list is never empty here because updateInvoicesToExecuting throws first.
    val dollarAmount = Querulous.select("SELECT sum(total_dollar_amount) FROM invoices WHERE id IN ( ? ) ",
      executingInvoiceIds)(row => (row.getBigDecimal(1): BigDecimal)).head
    Money(dollarAmount)
  }

  @RubySimulation
  override def createSellTradeInfo(organizationId: String, invoiceIds: List[String]): SellTradeInfo = {
    createCsopSellTradeInfo(organizationId, invoiceIds, None, false)
  }

  /**
   * Creates a liquidation sell trade for a single invoice.
   */
  @RubySimulation
  override def createLiquidationSellTradeInfo(organizationId: String, invoiceId: String, stockQuoteId: String): SellTradeInfo = {
    createCsopSellTradeInfo(organizationId, List(invoiceId), Some(stockQuoteId), true)
  }

  /**
   * Creates a sell trade on the dealer exchange for a share adjustment.
   */
  def createShareAdjustmentSellTradeInfo(organizationId: String, invoiceIds: List[String]): SellTradeInfo = {
    val sellTradeInfo = createCsopSellTradeInfo(organizationId, invoiceIds, None, false)
    // Replaces the Market exchange that createCsopSellTradeInfo chose on the returned trade.
    sellTradeInfo.exchange = Exchange.Dealer
    sellTradeInfo
  }

  /**
   * Unlike the buy path, having no invoices change state does not stop things here; it just yields
   * no line items, and the share check below then fails.
   */
  private def createCsopSellTradeInfo(organizationId: String, invoiceIds: List[String], stockQuoteId: Option[String], liquidation: Boolean): SellTradeInfo = {
    val organization = Organization.find(organizationId).get
    val now = TimeSource.newDateTime

    // Only invoices that actually moved from pending to executing are summed and linked.
    val executingInvoiceIds = InvoiceStateManagement.recordStateChangeForIds(
      InvoiceState.pending, InvoiceState.executing, invoiceIds)

    var shareTotal: Shares = Shares(0)
    // Skips the query when nothing moved to executing, leaving lineItemIds empty.
    val lineItemIds = if (executingInvoiceIds.isEmpty) Nil else Querulous.select(
      "SELECT id FROM invoice_line_items WHERE invoice_id IN ( ? ) AND type = ?",
      executingInvoiceIds, "OneTimeSaleLineItem")(
        _.getString(1))
      .toList

    val lineItems = OneTimeSaleLineItem.find(lineItemIds)
    // map is used only for its side effect of adding each line item's shareAmount; a line item
    // without one throws on get. For example, items of 3 and 2 shares give shareTotal 5.
    lineItems map {
      shareTotal += _.shareAmount.get
    }
    // A zero or negative total, including the case of no executing invoices, stops the sale before
    // a trade is saved.
    if (shareTotal <= 0) {
      throw new RuntimeException("createSellTradeInfo found invalid shareTotal %s".format(shareTotal));
    }

    val tradeInfo = new SellTradeInfo
    tradeInfo.organization = organization
    tradeInfo.ticker = organization.ticker
    tradeInfo.shares = Option(shareTotal)
    tradeInfo.price = None
    tradeInfo.cutoffAt = now
    tradeInfo.liquidation = liquidation
    // Liquidations trade on the dealer exchange, other sells on the market.
    if (liquidation) {
      tradeInfo.exchange = Exchange.Dealer
    } else {
      tradeInfo.exchange = Exchange.Market
    }

    // Only the liquidation path supplies a quote id; other sells store null.
    tradeInfo.stockQuoteId = stockQuoteId getOrElse null

    tradeInfo.lockVersion = Option(1L)
    tradeInfo.save()
    linkOrdersToTrade(tradeInfo, executingInvoiceIds)
    tradeInfo
  }

  /**
   * Create an association between an invoice and a trade.
   */
  def linkOrderToTrade(tradeInfo: TradeInfo, invoiceId: String): Unit = {
    linkOrdersToTrade(tradeInfo, List(invoiceId))
  }

  /**
   * Conduct a bulk insert so we can link many orders to a trade in a single query
   */
  private def linkOrdersToTrade(tradeInfo: TradeInfo, invoiceIds: Seq[String]): Unit = {
    val nowGMT = TimeSource.newTimestampGMT

    val queryStringBuilder = new StringBuilder;
    val insertSql = "INSERT INTO order_trade_infos (id, invoice_id, trade_info_id, created_at, updated_at) VALUES ";
    val firstParamBlock = "( ?, ?, ?, ?, ?) "
    val paramBlock = ", " + firstParamBlock
    // Pre-sizes the builder from the header plus one block per id.
    queryStringBuilder.ensureCapacity(insertSql.size + ({ paramBlock.size * invoiceIds.size }));
    queryStringBuilder.append(insertSql)

    val params = scala.collection.mutable.ListBuffer[Any]()
    var count = 0
    for (id <- invoiceIds) {
      // Each row gets a fresh id, and created_at and updated_at share one GMT timestamp.
      params += IdFactory.generateId
      params += id
      params += tradeInfo.id
      params += nowGMT
      params += nowGMT

      count += 1
      if (count == 1) queryStringBuilder.append(firstParamBlock) else queryStringBuilder.append(paramBlock)
    }

    info("linkOrdersToTrade - inserting %d OrderTradeInfos for trade=%s".format(count, tradeInfo))

    Querulous.execute(queryStringBuilder.toString, params: _*);
  }

}
