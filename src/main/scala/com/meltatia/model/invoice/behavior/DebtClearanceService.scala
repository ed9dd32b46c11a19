/*
 * Collects the ids of adjustment orders that are unpaid or payment_pending, oldest first and
 * optionally limited to given users, in one read-only transaction. Each order is then handled in
 * its own read-write transaction, where cash is seized to reduce its debt. The caller gets the
 * number of orders that ended fully cleared or were found already completed.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.util.logging._
import com.meltatia.action.RubySimulation
import com.meltatia.model.invoice.AdjustmentOrder
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.enums.InvoiceState

@RubySimulation
trait DebtClearanceService extends Logging {

  /**
   * All ids are read before any seizing starts, and the result counts only the orders for which
   * seizeCash returned true.
   */
  def processUnpaidDebts(userIds:Option[List[String]] = None):Int = {
    val adjustmentOrderIds = Hibernate.txReadOnly {
      this.getAllClearableAdjustmentOrderIds(userIds)
    }
    val seizureResults =
      for {
        adjustmentOrderId <- adjustmentOrderIds
      } yield seizeCash(adjustmentOrderId)
    seizureResults.filter(_ ==  true).size
  }

  private def seizeCash(adjustmentOrderId:String):Boolean = {
    Hibernate.txReadWrite {
      // The call to get throws if the order no longer exists.
      val order = AdjustmentOrder.find(adjustmentOrderId).get
      if (clearableOrderStates.contains(order.state)) {
        
        val debtRemaining = order.seizeCashToReduceDebt
        
      	// A partial seizure that leaves any debt counts as not cleared.
      	debtRemaining == 0
      } else {
        // The order's state may have changed since the id query, and it still counts as cleared if
        // it is now completed.
        this.info("DebtClearanceService: not clearable: %s, state=%s".format(order, order.state))
        // leaves the transaction block early with the result
        return order.state == InvoiceState.completed
      }
    }
  }

  private def clearableOrderStates() = List(InvoiceState.unpaid, InvoiceState.payment_pending).toSet

  private def getAllClearableAdjustmentOrderIds(userIds:Option[List[String]] = None):scala.List[String] =  {
    val BasicQuery = "SELECT i.id FROM invoices i WHERE i.type = ? AND " +
      "  i.state IN ( ? )  "
    // Some(Nil) is treated like None, so every user's orders are selected.
    val includeUserIds = userIds.isDefined && userIds.get.size > 0
    val selectQuery = includeUserIds match {
      case true => BasicQuery + " AND i.user_id IN ( ? ) "
      case false => BasicQuery
    }
    val OrderedQuery = selectQuery + " ORDER BY i.created_at ASC "

    // The parameters bind in order: the type, then the states, then the user ids when they are
    // present.
    val invoiceIds = includeUserIds match {
      case true =>
        Querulous.select(
          OrderedQuery,
          "AdjustmentOrder", clearableOrderStates.map{_.toString}, userIds.get
        ) {
          _.getString(1)
        }.toList
      case false =>
        Querulous.select(
          OrderedQuery,
          "AdjustmentOrder", clearableOrderStates.map{_.toString}
        ) {
          _.getString(1)
        }.toList
    }

    info("DebtClearanceService.getAllUnpaidIds found %d potentially clearable AdjustmentOrders".format(invoiceIds.size))
    invoiceIds
  }
}
