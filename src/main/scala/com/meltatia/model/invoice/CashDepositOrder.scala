/*
 * Maps a persisted invoice subtype to the "CashDepositOrder" discriminator, with its own action
 * name and summary generator. Its companion adds CRUD access, implicit conversions that wrap an
 * order in proxied behavior objects, and a fixed list of states.
 */
package com.meltatia.model.invoice

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.enums._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.invoice.behavior.{CashDepositOrderManagement, InvoiceStateManagement, LineItemManagement}
import javax.persistence.Entity
import javax.persistence.DiscriminatorValue

@Entity
@DiscriminatorValue("CashDepositOrder")
class CashDepositOrder extends Invoice{
    override def invoiceAction = "cash_deposit_order.action"
    /**
     * Builds a new generator on each call, bound to this order through CashDepositOrder.this.
     */
    override def summaryGenerator = new CashDepositOrderSummaryGenerator{def target = CashDepositOrder.this}
}

object CashDepositOrder extends Crud[CashDepositOrder] with ActionProxyFactory{
    /**
     * Each conversion creates a fresh behavior object around the order and returns it through
     * proxy.
     */
    implicit def order2state(target:CashDepositOrder): InvoiceStateManagement = proxy(new InvoiceStateManagement {def invoice = target})
    implicit def order2lineItem(target:CashDepositOrder): LineItemManagement = proxy(new LineItemManagement{def invoice = target})
    implicit def order2depositManagement(target:CashDepositOrder): CashDepositOrderManagement = proxy(new CashDepositOrderManagement {def invoice = target})
    val STOPPABLE_STATES = List[InvoiceState](InvoiceState.initial, InvoiceState.unverified,InvoiceState.prefill,InvoiceState.pending)
}
