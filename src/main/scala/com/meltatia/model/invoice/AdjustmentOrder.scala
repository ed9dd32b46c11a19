/*
 * Stores adjustment-order invoices as an Invoice subtype with a liquidation time; the companion
 * adds shared services and implicit conversions that let finder and management methods be called
 * on an instance.
 */
package com.meltatia.model.invoice

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud
import javax.persistence.{Column, DiscriminatorValue, Entity}
import beans.BeanProperty
import org.joda.time.DateTime
import org.hibernate.annotations.Type
import com.meltatia.model.invoice.behavior.{LiquidationService, DebtClearanceService, AdjustmentOrderManagement}
import com.meltatia.model.invoice.finder.AdjustmentOrderFinders

/**
 * Rows whose discriminator value is "AdjustmentOrder" load as this class.
 */
@Entity
@DiscriminatorValue(value = "AdjustmentOrder")
class AdjustmentOrder extends Invoice {

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "liquidate_at")
  @BeanProperty
  var liquidateAt: DateTime = _

  override def invoiceAction: String = "adjustment_order.action"
  override def summaryGenerator = new InvoiceSummaryGenerator {
    // AdjustmentOrder.this is needed because a bare this would be the anonymous generator.
    def target = AdjustmentOrder.this
  }

}

object AdjustmentOrder extends Crud[AdjustmentOrder] with ActionProxyFactory {

  /**
   * Built once with the companion object and shared by all callers.
   */
  val liquidationService = proxy(new LiquidationService {})

  val debtClearanceService = proxy(new DebtClearanceService {})

  /**
   * Each conversion wraps the given order in a new proxied object.
   */
  implicit def adjustmentOrder2Finder(target: AdjustmentOrder): AdjustmentOrderFinders =
    proxy(new AdjustmentOrderFinders {
      def adjustmentOrder = target
    })

  implicit def adjustmentOrder2Management(target: AdjustmentOrder): AdjustmentOrderManagement =
    proxy(new AdjustmentOrderManagement {
      def adjustmentOrder = target
    })

}
