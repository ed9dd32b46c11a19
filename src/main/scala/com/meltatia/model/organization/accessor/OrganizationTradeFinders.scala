/*
 * Answers trade questions about one organization, which the mixing class supplies, by querying
 * TradeInfo and SellOrder records. A trade info counts as open while it has no
 * executionScheduledAt, and hasOpenTradeInfo reuses that query.
 */
package com.meltatia.model.organization.accessor

import com.meltatia.model.organization.Organization
import com.meltatia.model.trade.TradeInfo
import org.hibernate.criterion.Projections
import com.meltatia.model.invoice.SellOrder
import collection.JavaConversions._
import org.hibernate.criterion.Restrictions.isNull
import com.meltatia.util.logging.Logging
import com.meltatia.model.enums.InvoiceState

trait OrganizationTradeFinders extends Logging {

  protected def organization: Organization

  def hasOpenTradeInfo: Boolean = {
    !findOpenTradeInfos.isEmpty
  }

  def hasOpenSellOrders: Boolean = {
    // Counts pending orders in the database with a row-count projection instead of loading them,
    // so zero matches gives false.
    val rows = SellOrder.criteria(("organization.id", organization.id), ("state", InvoiceState.pending))
      .setProjection(Projections.rowCount).uniqueResult.asInstanceOf[Long]
    rows > 0
  }

  def findOpenTradeInfos: List[TradeInfo] = {
    TradeInfo.criteria(("organization", organization)).add(isNull("executionScheduledAt")).list.toList.asInstanceOf[List[TradeInfo]]
  }

  def findAllTradeInfos: List[TradeInfo] = {
    TradeInfo.criteria( ("organization",organization) ).list.toList.asInstanceOf[List[TradeInfo]]
  }
}
