/*
 * Records ACH fund request rejections against the invoice supplied by `invoice`, and passes each
 * rejection on to other invoices whose fund requests it triggered. An incoming rejection marks the
 * request rejected. If the invoice has a state change to funded, the rejection is only passed on;
 * otherwise the invoice and its own unfunded triggered requests are rejected first. Each other
 * invoice then runs `triggeringFundRequestRejected`, which rejects that invoice and rejects or
 * reverses its cash fund requests.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.model.ach._
import com.meltatia.model.ach.behavior.RejectionInfo
import com.meltatia.model.enums.InvoiceState
import com.meltatia.action.RubySimulation
import com.meltatia.model.invoice.Invoice
import com.meltatia.util.TimeSource
import com.meltatia.util.logging.Logging
import org.joda.time._

trait InvoiceRejectionManagement extends Logging {
  protected def invoice: Invoice

  @RubySimulation
  def incomingFundRequestRejected(fundRequest: AchFundRequest, rejectionInfo: RejectionInfo) {
    // Throws IllegalArgumentException if the request was already rejected, so each request is
    // rejected at most once.
    require(fundRequest.rejectedAt == null)

    fundRequest reject rejectionInfo

    if (invoice hasStateChange InvoiceState.funded)
      postFundingRejection(fundRequest, rejectionInfo)
    else
      preFundingRejection(fundRequest, rejectionInfo)

    // Runs after either branch, so adjustments are created whether or not the invoice was funded.
    fundRequest.createIncomingAchRejectionAdjustments()
  }

  @RubySimulation
  def outgoingFundRequestRejected(fundRequest: AchFundRequest, rejectionInfo: RejectionInfo) {
    require(fundRequest.rejectedAt == null)

    fundRequest reject rejectionInfo
    val reversedAt: DateTime = TimeSource.newDateTime;
    // The reversal is stamped with the current time from TimeSource.
    fundRequest reverse Some(reversedAt)
    invoice advanceStateTo (InvoiceState.rejected)
  }

  private def postFundingRejection(fundRequest: AchFundRequest, rejectionInfo: RejectionInfo) {
    notifyTriggeredFundRequests(fundRequest, rejectionInfo)
  }

  private def preFundingRejection(fundRequest: AchFundRequest, rejectionInfo: RejectionInfo ) {
    //reject the invoice and any unfunded fund requests it triggered for this invoice

      invoice reject(InvoiceState.rejected, rejectionInfo)

      // Only unfunded requests on this same invoice are rejected here; triggered requests on other
      // invoices are handled by `notifyTriggeredFundRequests` below.
      fundRequest.triggeredFundRequests
        .filter (_.fundedAt == null)
        .filter ( _.invoice == invoice)
        .map { _ reject (rejectionInfo) }
      notifyTriggeredFundRequests(fundRequest, rejectionInfo)
  }

  @RubySimulation
  def triggeringFundRequestRejected(rejectedFundRequest: AchFundRequest,  triggeredFundRequest: FundRequest, rejectionInfo: RejectionInfo) {
    // Called on the triggered invoice, so the rejected request must belong to a different invoice
    // than this one.
    require( triggeredFundRequest.invoice == invoice
          && triggeredFundRequest.triggeredBy == rejectedFundRequest
          && rejectedFundRequest.invoice != invoice)
    
    // Applies only while the invoice's state order is at or below funded; later states are left
    // unchanged.
    if (invoice.state.order <= InvoiceState.funded.order) {
      invoice advanceStateTo(InvoiceState.rejected)
        // Unfunded cash fund requests are rejected, while funded ones are reversed at the current
        // time.
        invoice.findCashFundRequests.foreach {cff =>
          if (cff.fundedAt == null)
            cff reject(rejectionInfo)
          else {
            val reversedAt: DateTime = TimeSource.newDateTime;
            cff reverse Some(reversedAt)
          }
        }
    }
  }

  @RubySimulation
  private def notifyTriggeredFundRequests(fundRequest: AchFundRequest, rejectionInfo: RejectionInfo) {
    // Skips requests on this invoice, so an invoice never notifies itself; `map` is used only for
    // its side effects.
    fundRequest.triggeredFundRequests
      .filter{_.invoice != invoice}
      .map{triggered =>  triggered.invoice triggeringFundRequestRejected(fundRequest, triggered, rejectionInfo)}
  }
}
