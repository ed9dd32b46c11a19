/*
 * Defines the sell-order invoice entity, stored under the "SellOrder" discriminator, and a
 * companion that builds orders stamped with owner, organization, payment account and placement
 * time. The companion's implicit conversions wrap an order in proxied behaviour objects, so
 * line-item, management and finder methods can be called directly on a SellOrder.
 */
package com.meltatia.model.invoice

import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.organization.Organization
import com.meltatia.util.TimeSource.{newDateTime => now}
import com.meltatia.model.trade.behavior.SellOrderSettlementService
import com.meltatia.model.hibernate.{Polymorph, Crud}
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.invoice.behavior.{LineItemManagement, SellOrderManagement}
import com.meltatia.model.invoice.finder.SellOrderFinders

@Entity
@DiscriminatorValue("SellOrder")
class SellOrder extends Invoice {
  override def invoiceAction = "sell_order.action"

  override def summaryGenerator: SellOrderSummaryGenerator = {
    // Capturing this as order lets the anonymous generator return the enclosing order, since
    // inside it this would mean the generator.
    val order = this
    new SellOrderSummaryGenerator {
      def target = order
    }
  }
}

object SellOrder extends Crud[SellOrder] with ActionProxyFactory {

  def apply(user: Polymorph,
             org: Organization,
             paymentAccount: Polymorph,
             ipAddr: String = "0.0.0.0"): SellOrder = {

    val order = new SellOrder()

    order.owner = user
    order.organization = org
    order.paymentAccount = paymentAccount
    order.ipaddr = ipAddr
    // The order is returned without being saved.
    order.customerPlacedAt = now

    order
  }

  /**
   * A single proxied service is created when the companion object first initializes and is shared
   * by all callers.
   */
  val settlementService: SellOrderSettlementService = proxy(new SellOrderSettlementService {})

  implicit def order2lineItem(target: SellOrder): LineItemManagement = proxy(new LineItemManagement {
    def invoice = target
  })

  implicit def order2management(target: SellOrder): SellOrderManagement = proxy(new SellOrderManagement {
    def sellOrder = target
  })

  implicit def order2finders(target: SellOrder): SellOrderFinders = proxy(new SellOrderFinders {
    def sellOrder = target
  })

}
