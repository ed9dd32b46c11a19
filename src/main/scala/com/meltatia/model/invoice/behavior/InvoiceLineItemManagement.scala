/*
 * Gives an invoice line item access to its transactions and totals the shares that the invoice
 * owner is accountable for.
 */
package com.meltatia.model.invoice.behavior

import org.hibernate.criterion.Restrictions
import com.meltatia.util.Shares
import com.meltatia.model.unsorted.Transaction
import com.meltatia.model.invoice.InvoiceLineItem

trait InvoiceLineItemManagement {
  def invoiceLineItem:InvoiceLineItem

  /**
   * Builds on the criteria from filterDeletedTxCriteria and keeps only transactions whose creator
   * object id equals this line item's id.
   */
  def transactions:List[Transaction] = {
    import scala.collection.JavaConversions.asScalaBuffer
    Transaction.filterDeletedTxCriteria
            .add(Restrictions.eq("creator.objectId", invoiceLineItem.id))
            .list.toList.asInstanceOf[List[Transaction]]
  }

  def sharesForUser: Shares = {
    val user = invoiceLineItem.invoice.owner.toUser
    // A transaction with a null effectiveTime is skipped, and a missing shareAmount counts as 0,
    // so an empty list gives 0.
    val trans = invoiceLineItem.transactions.filter { t =>
      t.isAccountableTo(user) && t.effectiveTime != null
    }
    trans.map { t => t.shareAmount.getOrElse[Shares](0) }.sum
  }

}
