/*
 * Models a buy order as an Invoice subtype and picks its summary wording from the kind of offer
 * its organization holds. The companion finds orders by organization and owner. It also supplies
 * implicit views that wrap an order in fund, line-item, state and buy-order behavior through the
 * action proxy, so those operations can be called as methods on the order itself.
 */
package com.meltatia.model.invoice

import com.meltatia.model.hibernate.{Crud, Polymorph}
import com.meltatia.model.invoice.behavior.{BuyOrderManagement, FundManagement, LineItemManagement, InvoiceStateManagement}
import com.meltatia.model.organization.Organization
import javax.persistence._
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.offer.{IpoOffer, Offer}

@Entity
@DiscriminatorValue("BuyOrder")
class BuyOrder extends Invoice {
  override def invoiceAction = "buy_order.action"

  // The organization's offer decides which summary wording applies
  override def summaryGenerator: InvoiceSummaryGenerator = {
    Offer.findByProperty("organization.id" -> this.organization.id).get match {
      case _:IpoOffer => new IpoBuyOrderSummaryGenerator {
        // BuyOrder.this names the enclosing order rather than the anonymous generator.
        def target = BuyOrder.this
      }
      // Any offer other than an IpoOffer gets the CSOP wording.
      case _ => new CsopBuyOrderSummaryGenerator {
        def target = BuyOrder.this
      }
    }
  }
}

object BuyOrder extends Crud[BuyOrder] with ActionProxyFactory {
  def forUserAndOrg(org: Organization, user: Polymorph): List[BuyOrder] = {
    BuyOrder.findAllByProperty("organization" -> org, "owner" -> user)
  }

  implicit def order2fund(target: BuyOrder): FundManagement = {
    proxy[FundManagement](new FundManagement {
      def invoice = target
    })
  }
  implicit def order2lineItem(target: BuyOrder): LineItemManagement = {
    proxy[LineItemManagement](new LineItemManagement {
      def invoice = target
    })
  }
  implicit def order2state(target: BuyOrder): InvoiceStateManagement = {
    proxy[InvoiceStateManagement](new InvoiceStateManagement {
      def invoice = target
    })
  }
  implicit def order2ipo(target: BuyOrder) : BuyOrderManagement = {
    proxy[BuyOrderManagement](new BuyOrderManagement {
      def buyOrder = target
    })
  }
}
