/*
 * Represents one cash history row that sorts by description and then by date. It can be built from
 * an invoice, whose total goes in either the deposit or the withdrawal column.
 */
package com.meltatia.model.user.rendering

import com.meltatia.util.{Money, Formatting}
import org.joda.time.DateTime
import com.meltatia.model.invoice.Invoice

case class CashHistory(date: DateTime, description: String, deposit: Money, withdrawal: Money, isPending: Boolean) extends Comparable[CashHistory] with Formatting {
  def compareTo(that: CashHistory): Int = {
    var order = this.description.compareTo(that.description)
    if (order == 0) order = this.date.compareTo(that.date)
    order
  }
}

object CashHistory {
  def apply(invoice: Invoice, isDeposit: Boolean, text: String, isPending: Boolean): CashHistory = {
    // The row is dated at the invoice's customerPlacedAt. A missing total counts as Money.zero,
    // and the unused column is 0.
    CashHistory(invoice.customerPlacedAt,
      text,
      if (isDeposit) invoice.totalDollarAmount.getOrElse(Money.zero) else 0,
      if (!isDeposit) invoice.totalDollarAmount.getOrElse(Money.zero) else 0,
      isPending)
  }
}
