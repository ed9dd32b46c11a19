/*
 * Finds the sellOrder's one-time sale line items, dropping reversals, whose reversalOf is
 * non-null.
 */
package com.meltatia.model.invoice.finder

import com.meltatia.model.invoice.SellOrder
import com.meltatia.model.invoice.OneTimeSaleLineItem

trait SellOrderFinders {

  def oneTimeSaleLineItem =
    OneTimeSaleLineItem.findByProperty("invoice" -> sellOrder).filter(_.reversalOf == null)

  def sellOrder: SellOrder
}
