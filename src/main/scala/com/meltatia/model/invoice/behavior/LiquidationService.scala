/*
 * Counts the adjustment orders that end up settled. It reads the candidate IDs once inside a
 * read-only transaction, then handles each order in its own read-write transaction. An order
 * counts as settled when liquidating its shares leaves no debt, or when it was already completed.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.model.invoice._
import com.meltatia.util.logging.Logging
import com.meltatia.util.Money
import com.meltatia.model.enums.{InvoiceState}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.action.RubySimulation

@RubySimulation
trait LiquidationService extends Logging {

	@RubySimulation
	def attemptLiquidations( userIds: Option[List[String]] = None): Int = {
		val adjustmentOrderIds = Hibernate.txReadOnly( getAllLiquidatableAdjustmentOrderIds( userIds ) )
		// Example: three IDs where one is fully liquidated, one still owes money and one was
		// already completed gives 2.
		adjustmentOrderIds.map( attemptLiquidation( _ ) ).filter( member => member ).size
	}

	private def attemptLiquidation( adjustmentOrderId: String): Boolean = {
		Hibernate.txReadWrite {
			// get throws if the ID no longer resolves to an order.
			val order: AdjustmentOrder = AdjustmentOrder.find( adjustmentOrderId).get

			if( order.state == InvoiceState.unpaid ) {
				val debtRemaining: Money = order.liquidateSharesForDebt
				// True only when the sale of shares covers the whole debt.
				debtRemaining == 0
			} else {
				// Any state other than unpaid is logged; of those states, only completed counts as
				// a success.
				info("LiquidationService: not liquidatable: %s, state=%s".format( order, order.state ) )
				// returns straight out of the transaction block
				return order.state == InvoiceState.completed
			}
		}
	}

	/**
	 * userIds is passed through unchanged to the invoice service, which does the actual filtering.
	 */
	private def getAllLiquidatableAdjustmentOrderIds( userIds: Option[List[String]] = None
    ): List[String] = {

		val invoiceIds = Invoice.service.getAllLiquidatableAdjustmentOrderIds( userIds )
		info("LiquidationService.getAllLiquidatableAdjustmentOrderIds found %d liquidatable AdjustmentOrders".format( invoiceIds.size ) )
		invoiceIds
	}
}
