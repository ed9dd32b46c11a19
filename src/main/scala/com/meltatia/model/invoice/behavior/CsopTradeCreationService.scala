/*
 * Turns funded customer standing buy orders into trades, one trade per batch of invoices for each
 * organization. createDirectOfferTrades checks the trading window with canCreateTradesNow, then
 * groups direct offer ids by organization inside a read-write transaction. Each organization goes
 * to createDirectOfferTradesForOrg, where loopUntilDoneWithTx runs makeTrade repeatedly and the
 * created trade ids are gathered in a shared ListBuffer. makeTrade selects up to one batch of
 * eligible invoice ids and builds an open-market or treasury buy trade from them.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.model.enums.InvoiceState
import com.meltatia.config.Constants.csopTradeCreationCutoffPartial
import com.meltatia.util._
import com.meltatia.util.logging.Logging
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.offer.DirectOffer
import com.meltatia.model.organization.Organization
import com.meltatia.config.CoreConfig.batchMaxEntries
import com.meltatia.config.CoreConfig.policyOrderPlacementCutoff
import com.meltatia.model.hibernate.Hibernate
import collection.mutable.{HashMap, ListBuffer}

/**
 * case class for the return value of #createDirectOfferTradesForOrg
 *
 * @param organizationId id of the [[com.meltatia.model.organization.Organization]]
 * @param tradeIds ids of the created [[com.meltatia.model.trade.TradeInfo]]s
 */
case class TradeCreationResult(organizationId: String, tradeIds: List[String])

/**
 * Service for creating trades in response to customer standing buy orders
 */
trait CsopTradeCreationService extends BatchHelper with DateCalculating with IdFactory
with Logging with Formatting {

  /**
   * Creates trades in response to customer standing buy orders and available DirectOffers
   *
   * @return one [[com.meltatia.model.invoice.behavior.TradeCreationResult]] per organization with direct offers
   */
  def createDirectOfferTrades(): Iterable[TradeCreationResult] = {

    // Outside the window nothing is queried, and an empty collection is returned rather than one
    // empty result per organization.
    if (!canCreateTradesNow) {
      info("Cannot create trades now")
      return Nil
    }
    // map from org to list of direct offer ids
    val orgsWithDirectOffers = new HashMap[Organization, List[String]]
    Hibernate.txReadWrite {
      DirectOffer.findAllByProperty().map{
        offer =>
          val list = orgsWithDirectOffers.getOrElse(offer.organization, Nil)
          val theOrg = Organization.find(offer.organization.id).get
          // Organizations without a latest stock quote never enter the map, so no trades are made
          // for them; offer ids are prepended, so each list holds them in reverse order of
          // discovery.
          if (theOrg.latestStockQuote.isDefined) {
            orgsWithDirectOffers.put(theOrg, offer.id :: list)
          }
      }
    }

    val results = for (organization <- orgsWithDirectOffers.keys) yield {

      createDirectOfferTradesForOrg(organization, orgsWithDirectOffers.get(organization).get)

    }
    results
  }

  def canCreateTradesNow: Boolean = {
    val now = TimeSource.newDateTime
    // Trades are allowed only on a full market day and strictly before the cutoff set on the
    // current date; a closed market or a half day gives false.
    if (now.isMarketOpen && !now.isMarketHalfDay) {
      val cutoff = TimeSource.newDateTime.withFields(csopTradeCreationCutoffPartial)
      cutoff.isAfter(now.getMillis)
    }
    else false
  }

  def createDirectOfferTradesForOrg(organization: Organization, directOfferIds: List[String]): TradeCreationResult = {
    val tradeIdsOutParam = new ListBuffer[String]
    val batchSize = tradeBatchSize
    // makeTrade's trailing empty parameter list turns this expression into a zero-argument
    // function that the helper can call once per batch, and each call appends to tradeIdsOutParam.
    loopUntilDoneWithTx(batchSize, makeTrade(batchSize, organization, directOfferIds, tradeIdsOutParam))
    val orgTradeIdList = tradeIdsOutParam.toList
    info(("%d trades created for %s[name=%s, id=%s]").format(orgTradeIdList.size,
      organization.entityType.getSimpleName, organization.name, organization.id))
    TradeCreationResult(organization.id, orgTradeIdList)
  }

  def tradeBatchSize = batchMaxEntries

  private def makeTrade(batchSize: Int, organization: Organization,
                        directOfferIds: List[String], tradeIdsOutParam: ListBuffer[String])(): Int = {

    // Only orders placed before the policy cutoff on the current date are picked up.
    val cutoffForSQL = (TimeSource.newDateTime.withFields(policyOrderPlacementCutoff)).toDateTimeStringForSQL

    val query = """
      SELECT id FROM invoices WHERE state = ? AND type = ? AND organization_id = ?
      AND (offer_id IN ( ? ) or offer_id is null) AND customer_placed_at < ? LIMIT ?
    """
    // Selects at most batchSize funded BuyOrder invoices of this organization that refer to one of
    // its direct offers or to no offer.
    val invoiceIds = Querulous.select(query, InvoiceState.funded.toString, classOf[BuyOrder].getSimpleName,
      organization.id,
      directOfferIds,
      cutoffForSQL, batchSize)(_.getString(1)).
      toList

    if (invoiceIds.isEmpty) {
      info("Created no trade for %s [%s] (%s) with cutoffForSQL=%s".
        format(organization.entityType.getSimpleName, organization.id, organization.name, cutoffForSQL))
    } else {
      // Every invoice in one batch goes into a single trade, whose kind follows the organization's
      // openMarket flag.
      val tradeInfo: TradeInfo = if (organization.openMarket) {
        TradeInfo.factory.createOpenMarketBuyTrade(organization.id, invoiceIds)
      } else {
        TradeInfo.factory.createTreasuryBuyTrade(organization.id, invoiceIds)
      }

      info("Created %s for %s [%s] (%s) with cutoffForSQL=%s".
        format(tradeInfo, organization.entityType.getSimpleName, organization.id, organization.name, cutoffForSQL))
      tradeIdsOutParam += tradeInfo.id
    }
    // The batch's invoice count goes back to the loop helper, and it is zero when nothing matched.
    invoiceIds.size
  }

}

/**
 * Companion object for enabling mixin style
 */
object CsopTradeCreationService extends CsopTradeCreationService
