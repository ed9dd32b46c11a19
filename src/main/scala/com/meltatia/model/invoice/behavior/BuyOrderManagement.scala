package com.meltatia.model.invoice.behavior

import com.meltatia.model.invoice.{OneTimePurchaseLineItem, BuyOrder}
import org.hibernate.criterion.Restrictions
import com.meltatia.model.unsorted.Transaction
import scala.collection.JavaConversions._
import com.meltatia.util.{Shares, Money}
import com.meltatia.model.trade.{OrderTradeInfo, TradeInfo}
import com.meltatia.model.enums.InvoiceState

trait BuyOrderManagement {
  protected def buyOrder: BuyOrder
  /*
  Executing an order records how many shares were bought for that order,
  links the order to its trade and then progresses the order to
  `InvoiceState.holding`.
   */
  def executeForIpo(tradeInfoId: String, allocation: Money, shares: Shares) {
    // Throws if the order has no one-time purchase line item.
    val lineItem = OneTimePurchaseLineItem.findByProperty("invoice.id" -> buyOrder.id).get
    lineItem.shareAmount = Some(shares)
    lineItem.save()

    val transactions = scala.collection.JavaConversions.asScalaBuffer(Transaction
      .filterDeletedTxCriteria
      .add(Restrictions.eq("creator.objectId", lineItem.id))
      .list()
      .asInstanceOf[java.util.List[Transaction]]
    ).toList
    // Transactions without a positive dollar amount get the shares, all others get them negated
    transactions foreach { transaction =>
      // A missing dollar amount counts as zero, so such transactions get the positive share count.
      if (transaction.dollarAmount.getOrElse(Money.zero) <= 0)
        transaction.shareAmount = Some(shares)
      else
        transaction.shareAmount = Some(-shares)
    }

    //Once allocated, attach invoice to the trade
    val invoice = lineItem.invoice
    // Throws if tradeInfoId is unknown, after the line item has already been saved.
    val tradeInfo = TradeInfo.find(tradeInfoId).get
    val orderTradeInfo = new OrderTradeInfo
    orderTradeInfo.invoice = invoice
    orderTradeInfo.tradeInfo = tradeInfo
    orderTradeInfo.save()

    //progress the state of the POP/Order
    if(invoice.state != InvoiceState.funded) {
      invoice.advanceStateTo(InvoiceState.funded)
    }
    invoice.advanceStateTo(InvoiceState.holding)
  }
}
