/*
 * Chooses the starting state of a new order from the user's verified flag and the order type.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.invoice._
import com.meltatia.model.user.NormalUser

/**
 * Used to determine the correct initial state of an order.
 */
trait InitialStateManagement extends UserContainer {

  protected def initialOrderState(invoiceType: InvoiceType): InvoiceState = {
    // The user is reloaded by id so that the stored verified flag is used; get throws if the user
    // is missing.
    val me = NormalUser.find(user.id).get
    if (me.verified) {
      invoiceType match {
        case OneTimeBuyInvoiceType() => InvoiceState.pending
        case IpoReservationOrderType() => InvoiceState.pending
        case AipInvoiceType() => InvoiceState.pending
        case CashDepositOrderType() => InvoiceState.pending
        // Drip and any other type throw, but only for verified users; an unverified user gets
        // unverified for any type.
        case DripInvoiceType() => throw new UnsupportedOperationException("unexpected orderType")
        case x => throw new UnsupportedOperationException("unexpected orderType")
      }
    } else {
      InvoiceState.unverified
    }
  }
}
