/*
 * Moves BuyOrder invoices from holding to completed once a linked trade info has a settled_at at
 * or before the run's start time. completeAgedBuyOrders fixes that cutoff and the batch size once,
 * then hands a per-batch step to loopUntilDoneWithTx. Each step selects up to batchSize matching
 * invoice ids, records the state change for them and returns how many were updated.
 */
package com.meltatia.model.trade.behavior

import com.meltatia.model.querulous._
import com.meltatia.util.Formatting
import com.meltatia.config.CoreConfig
import com.meltatia.model.enums.InvoiceState
import java.sql.ResultSet
import com.meltatia.util.BatchHelper
import com.meltatia.util.TimeSource

import com.meltatia.util.logging.Logging
import com.meltatia.util.DateCalculating
import org.joda.time.DateTime
import com.meltatia.model.invoice.behavior.InvoiceStateManagement

trait BuyOrderSettlementService extends BatchHelper
  with Logging with Formatting with DateCalculating{

  
  def settlementBatchSize = CoreConfig.batchSizeMarkAsSettled
  
  def completeAgedBuyOrders():Int = {
    // Taken once, so every batch compares settled_at against the same instant rather than a moving
    // clock.
    val cutoff = TimeSource.newDateTime
    val batchSize = settlementBatchSize
    loopUntilDoneWithTx(batchSize, processBatchOfCompletableBuyOrders(cutoff, batchSize))
  }

  private def processBatchOfCompletableBuyOrders(cutoff:DateTime, batchSize:Int):Int = {
    debug( "Processing batch of settled invoices.  Batch size = %d".format(batchSize))
    
    // Invoices reach trade infos through order_trade_infos; the parameters bind in order as
    // invoice type, cutoff timestamp, state and row limit.
    val selectQuery = """SELECT invoices.id FROM invoices, order_trade_infos, trade_infos WHERE order_trade_infos.trade_info_id=trade_infos.id AND   order_trade_infos.invoice_id=invoices.id AND   invoices.type = ? AND   trade_infos.settled_at <= ? AND   invoices.state = ? LIMIT ?"""
    
    
    val invoicesIdsNeedingChange: List[String] =
      Querulous.select(selectQuery, "BuyOrder", cutoff.toTimestampGMT, InvoiceState.holding.toString(), batchSize) {
        set: ResultSet => set.getString(1)
    }.toList
    
    val updatedIds = InvoiceStateManagement.recordStateChangeForIds(InvoiceState.holding, InvoiceState.completed, invoicesIdsNeedingChange)
    debug( "Marked orders as settled in batches. Updated %d invoices.".format(updatedIds.length))
    
    // This per-batch count is the value the step hands back to loopUntilDoneWithTx.
    return updatedIds.length
  }

  
}

object BuyOrderSettlementService extends BuyOrderSettlementService
