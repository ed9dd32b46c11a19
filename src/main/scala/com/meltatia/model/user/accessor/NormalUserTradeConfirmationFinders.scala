/*
 * Builds display records of trade confirmations for the user's invoices that are in holding,
 * payment pending or completed state. Both finders query invoices owned by user.id and limited to
 * those states, then pass each one through toTradeConfirmation. That method returns null for
 * invoices that have no trade info or no trade date. The list finder drops those nulls and sorts
 * the rest with TradeConfirmation's ordering.
 */
package com.meltatia.model.user.accessor

import com.meltatia.model.enums.{InvoiceState}
import com.meltatia.util.logging.Logging
import org.hibernate.criterion.Restrictions
import org.joda.time.DateTime
import scala.collection.JavaConversions
import com.meltatia.model.user.NormalUser
import com.meltatia.model.invoice.{ShareSplitInFlightOrder, BuyOrder, SellOrder, AdjustmentOrder, ShareSplitBuyOrder, Invoice}
import com.meltatia.util.{Price, Shares}
import com.meltatia.i18n.Bundle
import com.meltatia.util.Formatting
import com.meltatia.util.TimeSource

trait NormalUserTradeConfirmationFinders extends Logging with Formatting {
  def user: NormalUser

  /**
   * The element type is AnyRef so the array can be passed to Restrictions.in, which takes an
   * object array.
   */
  val tradeConfirmationStates = Array[AnyRef](InvoiceState.holding,
    InvoiceState.payment_pending, InvoiceState.completed)

  def findTradeConfirmation(invoiceId:String): Option[TradeConfirmation] = {
    val criteria = Invoice.criteria("id" -> invoiceId, "owner.objectId" -> user.id)
                          .add(Restrictions.in("state", tradeConfirmationStates))
    // uniqueResult yields null when no invoice matches the id, owner and states, and Option turns
    // that into None.
    val invoiceOption = Option(criteria.uniqueResult.asInstanceOf[Invoice])
    invoiceOption.map(toTradeConfirmation(_))
  }

  def findAllTradeConfirmations(filter: TradeConfirmationFilter): List[TradeConfirmation] = {
    val criteria = Invoice.criteria("owner.objectId" -> user.id).add(Restrictions.in("state",
                         tradeConfirmationStates))
    val allConfirmations = JavaConversions.asScalaBuffer(criteria.list().asInstanceOf[java.util.List[Invoice]]).toList
    // Nulls mark invoices with no trade info or trade date. The sort puts the newest trade day
    // first, then orders by issuer, then by action.
    allConfirmations.map(toTradeConfirmation(_)).filter(_ != null).sorted
  }

  def toTradeConfirmation(invoice: Invoice): TradeConfirmation = {
    val issuer =
      if (invoice.organization == null) Bundle("loyal3.company_name")
      else invoice.organization.name
    
    // The return inside getOrElse leaves the whole method with null when the invoice has no trade
    // info.
    val tradeInfo = invoice.findTradeInfo.getOrElse(return null)
    if (tradeInfo.tradedOn == null) {
      return null
    }
    
    val reference = invoice.findConfirmationNumber.map(_.value).getOrElse("")
    
    val tradeDate:DateTime = TimeSource.newDateTime(tradeInfo.tradedOn.getTime)
    
    // A settlement date is shown only for completed invoices; holding and pending invoices get
    // null.
    val settlementDate:DateTime =
      if (invoice.state == InvoiceState.completed) tradeInfo.settledAt
      else null
    
    // A missing price becomes zero, so every price * shares amount below is zero as well.
    val price:Price = tradeInfo.price.getOrElse(new Price(0))
      
    // Buy orders read one stored share amount. Other types sum their line items and count a
    // missing amount as zero, so lines of 2, none and 3 shares give 5.
    val shares:Shares =
      if (invoice.entityType == null) null
      else if (invoice.entityType == classOf[BuyOrder]) invoice.findShareAmount.get
      else {
        invoice.lineItems.map(lineItem => lineItem.shareAmount.getOrElse(new Shares(0)))
          .foldLeft(new Shares(0)) { (a,b) => a + b}
      }

    // Both split order types share one label. An unknown non-null type throws here, before amount
    // is computed.
    val action =
      if (invoice.entityType == null) null
      else {
        if (invoice.entityType == classOf[BuyOrder]) {
          Bundle("trade_confirmation.action.buy")
        } else if (invoice.entityType == classOf[SellOrder]) {
          Bundle("trade_confirmation.action.sell")
        } else if (invoice.entityType == classOf[AdjustmentOrder]) {
          Bundle("trade_confirmation.action.adjustment")
        } else if (invoice.entityType == classOf[ShareSplitBuyOrder]) {
          Bundle("trade_confirmation.action.split")
        } else if (invoice.entityType == classOf[ShareSplitInFlightOrder]) {
          Bundle("trade_confirmation.action.split")
        } else {
          throw new UnsupportedOperationException("Don't know how to make trade confirmations from %s".format(invoice.entityType.getSimpleName))
        }
      }
    val amount =
      if (invoice.entityType == null) null
      else {
        if (invoice.entityType == classOf[BuyOrder]) {
          // Buy orders take the invoice's stored total; the other types derive the amount as price
          // times summed shares.
          invoice.totalDollarAmount.get
        } else if (invoice.entityType == classOf[SellOrder]) {
          price * shares
        } else if (invoice.entityType == classOf[AdjustmentOrder]) {
          price * shares
        } else if (invoice.entityType == classOf[ShareSplitBuyOrder]) {
          price * shares
        } else if (invoice.entityType == classOf[ShareSplitInFlightOrder]) {
          price * shares
        } else null
      }
    
    // Holding and payment pending invoices both show the pending status.
    val status =
      if (invoice.state == InvoiceState.completed) Bundle("trade_confirmation.status.completed")
      else Bundle("trade_confirmation.status.pending")

    new TradeConfirmation(invoice.id, issuer, action, amount, reference, tradeDate, settlementDate, shares, price, status)
  }

}
