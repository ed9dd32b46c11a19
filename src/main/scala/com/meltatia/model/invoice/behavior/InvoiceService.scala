/*
 * Runs a batch query for AdjustmentOrder invoices that are unpaid and whose liquidate_at is not
 * after the current GMT timestamp. The query can be narrowed to a list of user ids. Ids come back
 * ordered by liquidate_at, then created_at.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.util.logging.Logging
import com.meltatia.util.{TimeSource, BatchHelper, Formatting}
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.enums.InvoiceState

trait InvoiceService extends BatchHelper with Logging with Formatting {

  case class IdAndType(id: String, invoiceType: String)

  import InvoiceState._

  def getAllLiquidatableAdjustmentOrderIds(userIds: Option[List[String]] = None): List[String] = {
    val basicQuery = "SELECT i.id FROM invoices i " +
      "WHERE i.type = ? " +
      "AND   i.state = ? " +
      "AND   i.liquidate_at <= ? "
    // Both None and an empty list mean no user filter, so the extra clause and its parameter are
    // left out.
    val includeUserIds = (userIds.isDefined && userIds.get.size > 0)
    val selectQuery = if (includeUserIds) {
      basicQuery + " AND i.user_id IN ( ? ) "
    } else basicQuery
    val orderedQuery = selectQuery + " ORDER BY i.liquidate_at ASC, i.created_at ASC "
    val invoiceIds: List[String] = if (includeUserIds) {
      // Parameters follow placeholder order: type, state, time, then the user id list bound to the
      // single IN placeholder.
      Querulous.select(orderedQuery, Seq("AdjustmentOrder", unpaid.toString, TimeSource.newTimestampGMT, userIds.get): _*) {
        set => set.getString(1)
      }.toList

    } else {
      Querulous.select(orderedQuery, Seq("AdjustmentOrder", unpaid.toString, TimeSource.newTimestampGMT): _*) {
        set => set.getString(1)
      }.toList
    }
    invoiceIds
  }

}
