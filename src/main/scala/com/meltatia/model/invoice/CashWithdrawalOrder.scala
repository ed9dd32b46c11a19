/*
 * A persisted invoice subtype for cash withdrawal orders whose companion adds CRUD access and
 * implicit conversions, so an order can be used directly as state-management or
 * line-item-management behavior, each wrapped by the factory's proxy.
 */
package com.meltatia.model.invoice

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud
import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.invoice.behavior._

/**
 * Rows whose discriminator column holds "CashWithdrawalOrder" load as this class.
 */
@Entity
@DiscriminatorValue("CashWithdrawalOrder")
class CashWithdrawalOrder extends Invoice {

  override def invoiceAction = "cash_withdrawal_order.action"

  /**
   * A fresh generator is built on each call, bound to this order through the outer-instance
   * reference.
   */
  override def summaryGenerator = new WithdrawalOrderSummaryGenerator {
    def target = CashWithdrawalOrder.this
  }
}

object CashWithdrawalOrder extends Crud[CashWithdrawalOrder] with ActionProxyFactory {
  /**
   * Calling a state-management method on an order converts it here, building a new proxied wrapper
   * on each conversion.
   */
  implicit def order2state(target: CashWithdrawalOrder): InvoiceStateManagement = proxy(new InvoiceStateManagement {
    def invoice = target
  })

  implicit def order2lineItem(target: CashWithdrawalOrder): LineItemManagement = proxy(new LineItemManagement {
    override def invoice = target
  })
}
