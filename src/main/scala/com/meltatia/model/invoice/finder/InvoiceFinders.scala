/*
 * Mixin of read-only lookups for a single invoice, which the including class supplies through the
 * abstract invoice member. Its methods use several query styles: Hibernate property finders, a
 * criteria projection, HQL, and raw SQL run through Querulous with row callbacks. Every method
 * reads invoice.id at call time and keeps no state of its own, so the methods can be called in any
 * order.
 */
package com.meltatia.model.invoice.finder

import scala.reflect.Manifest
import org.hibernate.criterion.Projections._
import org.hibernate.criterion.Restrictions._
import com.meltatia.model.adjustment.Adjustment
import com.meltatia.model.adjustment.AdjustmentType
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.invoice.InvoiceLineItem
import scala.collection.JavaConversions._
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.account.Account
import com.meltatia.model.ach.DebtAccountFundRequest
import com.meltatia.model.paymentcards.CreditCardFundRequest
import com.meltatia.model.unsorted.ConfirmationNumber
import com.meltatia.model.ach.AchFundRequest
import com.meltatia.model.ach.CashAccountFundRequest
import com.meltatia.model.ach.FundRequest
import com.meltatia.model.trade.OrderTradeInfo
import com.meltatia.util.Shares
import com.meltatia.util.Formatting

trait InvoiceFinders extends Formatting {

  def findFundRequests = FundRequest.findAllByProperty("invoice.id" -> invoice.id)

  def findCashFundRequests = CashAccountFundRequest.findAllByProperty("invoice.id" -> invoice.id)

  def findAchFundRequests = AchFundRequest.findAllByProperty("invoice.id" -> invoice.id)

  def findCreditCardFundRequests = CreditCardFundRequest.findAllByProperty("invoice.id" -> invoice.id)

  def findConfirmationNumber = ConfirmationNumber.findByProperty("owner.objectId" -> invoice.id)

  def findDebtFundRequests = DebtAccountFundRequest.findAllByProperty("invoice.id" -> invoice.id)

  def findSharesFromLineItem: Shares = {
    // The sum starts at zero, so an invoice with no line items yields Shares("0") rather than
    // failing.
    var shares = Shares("0")
    Querulous.select("select share_amount from invoice_line_items where invoice_id = ?",
      invoice.id) { row =>
        shares += Shares(row.getString(1))
      }
    return shares
  }

  def findTradeInfo: Option[TradeInfo] = {
    // The query projects only the tradeInfo property. uniqueResult returns null when no row
    // matches, which Option turns into None.
    val criteria = OrderTradeInfo.criteria("invoice.id" -> invoice.id).setProjection(property("tradeInfo"))
    return Option(criteria.uniqueResult.asInstanceOf[TradeInfo])
  }

  /**
   * Finds the amount of shares associated with an Order.
   * This should typically be just one transaction.
   * @return the Number of shares in the associated transaction, or None if no shares were
   * in the transactions.
   */

  def findShareAmount: Option[Shares] = {
    // The creator_type and account_type parameters are bound to the simple class names of
    // InvoiceLineItem and Account. Reversed and zero-amount transactions are excluded.
    val sql = """
    select tx.share_amount
    from transactions tx, invoice_line_items li
    where li.invoice_id = ?
      and tx.creator_id = li.id
      and tx.creator_type = ?
      and tx.account_type = ?
      and tx.reversed = 0
      and (tx.share_amount > 0 || tx.share_amount < 0)
    """
    val shareAmounts = Querulous.select(sql,
      invoice.id,
      classOf[InvoiceLineItem].getSimpleName,
      classOf[Account].getSimpleName) { row =>
        Shares(row.getString(1))
      }.toArray
    val zero = Shares("0")
    // The amounts are summed, so 5 and -5 give zero. The result is then None, even though nonzero
    // rows exist.
    val shares = shareAmounts.fold(zero)(_ + _)
    return if (zero == shares) None else Option(shares)
  }

  /**
   * Finds all of the orders of a particular type that are the triggering order for this order.
   */
  def findTriggeringOrdersOfType[A <: Invoice](crud: Crud[A] = Invoice)(implicit m: Manifest[A]) = {
    val sql = """
      SELECT triggering.invoice_id FROM fund_requests triggered, fund_requests triggering
      WHERE triggered.invoice_id = ?
            AND triggered.triggered_by_id IS NOT NULL
            AND triggering.id = triggered.triggered_by_id
      """
    val invoiceIds = Querulous.select(sql, invoice.id) {
      _.getString(1)
    }.toList
    // Returning early when there are no ids keeps the criteria from building an IN restriction
    // with no values.
    if (invoiceIds.isEmpty) {
      List()
    } else {
      // crud defaults to Invoice, so without an argument the matching rows are loaded as plain
      // invoices.
      val criteria = crud.criteria()(m).add(in("id", invoiceIds))
      criteria.list.asInstanceOf[java.util.List[A]].toList
    }
  }

  def findShareAdjustment: Option[Adjustment] = {
    val resultList = Adjustment.findByHQL("from Adjustment where adjustmentOrder.id = :order_id and adjustmentType.name = :type_name",
      "order_id" -> invoice.id, "type_name" -> AdjustmentType.CS_STOCK_ADJ_LONG)
    // If several adjustments match, only the first one returned is kept.
    return resultList.headOption
  }

  // Sums the dollar amounts of the single line item's effective transactions accountable to the owner.
  def totalPayableToUser = {
    // Any line-item count other than one throws IllegalArgumentException before the sum is
    // computed.
    require(invoice.lineItems.size == 1, "Couldn't find the one time sale line item")
    (
      for (
        lineItem <- invoice.lineItems;
        transaction <- lineItem.transactions;
        if (transaction.effectiveTime != null && transaction.isAccountableTo(invoice.owner.toUser));
        dollarAmount <- transaction.dollarAmount
      ) yield dollarAmount).sum
  }

  /**
   * This must be supplied by the including class. Every finder above keys its queries on its id.
   */
  protected def invoice: Invoice
}
