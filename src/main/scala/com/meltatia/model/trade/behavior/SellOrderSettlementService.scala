/*
 * Finds Sell-order invoices that have stayed in payment_pending past a settlement cutoff,
 * completes their ready fund_requests and moves the invoices to completed, one batch at a time.
 * completeAgedSellOrders hands the batch function and batch size to loopUntilDone. Each batch runs
 * inside one read-write transaction. It selects invoice ids whose payment_pending state change is
 * no later than the GMT cutoff, then finishes their fund_requests through FundingService before
 * recording the invoice state change.
 */
package com.meltatia.model.trade.behavior

import com.meltatia.model.enums.{FundRequestState, InvoiceState}
import com.meltatia.util.logging.Logging
import com.meltatia.model.querulous.Querulous
import java.sql.Timestamp
import com.meltatia.config.{Constants, CoreConfig}
import com.meltatia.util.{BatchHelper, DateCalculating, Formatting, TimeSource}
import com.meltatia.model.invoice.behavior.InvoiceStateManagement
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.ach.behavior.FundingService

/**
 * Detects and completes Sell-order fund_requests that are stalled in the dual-intermediate states of
 * <code>InvoiceState=payment_pending</code> and <code>FundRequestState=ready</code>.
 **/

trait SellOrderSettlementService extends BatchHelper with Logging with Formatting with DateCalculating {
  
  def completeAgedSellOrders() : Unit = {

    val batchSize            = CoreConfig.batchMaxEntries
    
    // repetitively apply processBatchOfCompletableOrders() until the batch loop is done
    
    loopUntilDone(batchSize, processBatchOfCompletableOrders(batchSize)())
  }

  /**
   * Returns how many invoice ids this batch found, at most batchSize, and 0 when nothing
   * qualifies.
   */
  private def processBatchOfCompletableOrders(batchSize: Int)(): Int  = {
      
    val paymentPendingInvoiceState  = InvoiceState.payment_pending.toString 
    val maxInvoiceStateChangeTime   = getMaxPaymentPendingTimestampGMT
    // Both the invoice's current state and the matched state-change row must be payment_pending,
    // so invoices that have already moved on are skipped.
    val invoiceSQL                  = 
      "SELECT invoice.id FROM invoice_state_changes state_change, invoices invoice WHERE state_change.invoice_id = invoice.id AND state_change.state = ? AND invoice.state = ? AND invoice.type = ? AND state_change.created_at <= ? LIMIT ? "
             
    val rows = Hibernate.txReadWrite { 
      val invoiceIds   = Querulous.select(invoiceSQL, paymentPendingInvoiceState, paymentPendingInvoiceState,
                                          "SellOrder", maxInvoiceStateChangeTime, batchSize){
        row => {
          row.getString(1)
        }
      }.toList
      
      info("completeAgedSellOrders - found %d invoiceIds ready to be completed".format(invoiceIds.size))
      
      // With no ids, nothing is updated and 0 is returned.
      if (invoiceIds.size > 0) {
        val fundRequestSQL       = "SELECT id FROM fund_requests WHERE invoice_id IN ( ? ) AND state = ? "
        var requestCount         = 0
        val fundRequestIds       = Querulous.select(fundRequestSQL, invoiceIds, FundRequestState.ready.toString ){
          row => {
            requestCount = requestCount + 1
            (row.getString(1))
          }
        }
        info("completeAgedSellOrders - found %d fund_requests ready to be completed".format(requestCount))
        
        // Fund requests are completed before the invoices are marked completed, both in the same
        // transaction.
        FundingService.completeSellCashFundRequests(fundRequestIds)
        InvoiceStateManagement.recordStateChangeForIds(InvoiceState.payment_pending, InvoiceState.completed, invoiceIds) 
      }
      invoiceIds.size
    }
    rows
  }
  
  // InvoiceState-changes always occur in GMT time
  
  def getMaxPaymentPendingTimestampGMT : Timestamp = {
    // The cutoff is the end of the day a set number of bank days ago: with a delay of 2 on a
    // Wednesday, it is the end of Monday.
    val timeFrame    = DateCalculating.toEndOfDay(TimeSource.newDateTime.minusBankDays(Constants.csopTradeSettlementDelayDays ))
    val timeFrameGMT = timeFrame.toTimestampGMT
    
    debug("getMaxInvoiceStateTimestampGMT: timeFrame=%s, timeFrameGMT=%s".format(timeFrame, timeFrameGMT))
    
    timeFrameGMT
  }
}

object SellOrderSettlementService extends SellOrderSettlementService
