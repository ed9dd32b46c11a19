/*
 * Allocates shares sold on a one-time sale line item against earlier buy line items in
 * first-in-first-out order, recording each match as a saved TaxLotConnection. The public entry
 * point fetches the user's buy orders for the organization that are in holding or completed state
 * and have no replacementOrderEffectiveAt, oldest first. It hands the remaining share count to
 * each order in turn. Within an order, only line items with shares not yet covered by connections
 * are used, each giving as many as it can. The remaining count passes back through return values,
 * and running out of orders before it reaches zero throws.
 */
package com.meltatia.model.invoice.behavior

import collection.JavaConversions._
import com.meltatia.model.user._
import org.joda.time.DateTime
import com.meltatia.model.invoice._
import com.meltatia.model.enums._
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.model.unsorted._

import com.meltatia.util.Shares

import com.meltatia.model.organization.Organization

trait TaxLotManagement
{
    def allocateFifoTaxLotConnections(saleLineItem: OneTimeSaleLineItem,
    								  finalizedAt: DateTime,
                    sharesToAllocate: Shares, 
                    user: BaseUser,
                    org: Organization) {
        val sourceOrders = getSourceOrdersForTaxLots(user, org).iterator

        var sharesUnallocated = sharesToAllocate

        // A zero or negative request skips the loop and saves nothing; connections saved for
        // earlier orders are not undone here when the exception below is thrown.
        while (sharesUnallocated > 0) {
            if (!sourceOrders.hasNext) {
                throw new RuntimeException(
                    "Out of shares!  Ran out of buy orders for %s, user = %s".format
                    (this.toString, user.toString))
            }

            val order = sourceOrders.next
            // Each call returns what is still unallocated after drawing on this order, so the loop
            // moves to the next-oldest order only while shares remain.
            sharesUnallocated = allocateTaxLotConnectionsToOrder(saleLineItem,
              finalizedAt, sharesUnallocated, order)
        }
    }

    private def allocateTaxLotConnectionsToOrder(saleLineItem: OneTimeSaleLineItem,
    											 finalizedAt: DateTime,
                                                 sharesUnallocated: Shares,
                                                 sourceOrder: BuyOrder) : Shares = {
        // Allocate TaxLotConnections to the order's line items that still have unsold shares
        val liWithUnsoldShares = lineItemsWithUnsoldShares(sourceOrder).toList
        allocateTaxLotConnectionsToLineItems(saleLineItem, finalizedAt,
                                             sharesUnallocated, liWithUnsoldShares)
    }

    private def getSourceOrdersForTaxLots(baseUser: BaseUser, org: Organization) : List[BuyOrder] = {
        val invoiceStates = List(InvoiceState.holding, InvoiceState.completed)
        val buyOrders = BuyOrder.forUserAndOrg(org, baseUser)
            .filter(i => i.replacementOrderEffectiveAt == null && invoiceStates.contains(i.state))
        // Oldest orders first
        buyOrders.toList.sortWith((a, b) => a.customerPlacedAt.isBefore(b.customerPlacedAt))
    }

    private def allocateTaxLotConnectionsToLineItems(saleLineItem: OneTimeSaleLineItem,
                                                     finalizedAt: DateTime,
                                                     shares: Shares,
                                                     buyLineItems: List[InvoiceLineItem]) : Shares = {
        var sharesUnallocated = shares
        if (sharesUnallocated > 0) {
            buyLineItems.foreach { case li =>
                // Take the smaller of what is still needed and what this item has free; e.g. 10
                // needed against 4 free saves a connection of 4 and leaves 6.
                val toGrab = List(sharesUnallocated, unsoldShares(li)).min
                // Once the count hits zero, later items get toGrab 0 and are skipped.
                if (toGrab > 0) {
                    TaxLotConnection(
                        consumer=saleLineItem,
                        buyLineItem=li,
                        finalizedAt=finalizedAt,
                        shareAmount=toGrab).save()
                    sharesUnallocated -= toGrab
                }
            }
        }

        sharesUnallocated
    }

    private def lineItemsWithUnsoldShares(order: BuyOrder) = 
        order.lineItems.filter(unsoldShares(_) > 0)

    // Shares of the line item not yet covered by tax lot connections
    private def unsoldShares(lineItem: InvoiceLineItem) =
        // Connections without a shareAmount count as zero.
        lineItem.sharesForUser - lineItem.taxLotConnections.map(_.shareAmount.getOrElse(0: Shares)).sum

}
