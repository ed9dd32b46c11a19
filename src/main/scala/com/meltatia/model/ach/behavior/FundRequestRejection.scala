package com.meltatia.model.ach.behavior

import com.meltatia.util.TimeSource
import com.meltatia.action.RubySimulation
import scala.collection.JavaConversions._
import com.meltatia.model.ach._
import org.hibernate.criterion.Restrictions
import com.meltatia.model.enums.{InvoiceState, FundRequestState}
import com.meltatia.model.invoice.Invoice._

/**
 * Rejects a fund request. reject reloads the request by id, rejects it at most once and records
 * the response code and time. rejectOld rejects the request and its invoice, then rejects the
 * requests it triggered.
 */
trait FundRequestRejection {

  protected def fundRequest: FundRequest

  @RubySimulation
  def reject(info: RejectionInfo) {
    val request = FundRequest.find(fundRequest.id).get

    // A request that is already rejected fails here with IllegalArgumentException, so the first
    // rejection is never overwritten.
    require(!Option(request.rejectedAt).isDefined)

    request.state = if (Option(request.fundedAt).isDefined)
      FundRequestState.rejected_after_funding
    else FundRequestState.rejected

    request.responseCode = info.responseCode
    request.rejectedAt = TimeSource.newDateTime

    request.save()
  }

  @RubySimulation
  def rejectOld() {
    val request = FundRequest.find(fundRequest.id).get
    request.state = FundRequestState.rejected
    request.save()

    request.invoice.rejectOld(InvoiceState.rejected)

    var finished = false
    // Each pass rejects the requests triggered by this one that are not yet rejected. The loop
    // ends once a query finds none left.
    while(!finished) {
      val triggeredFundRequests = FundRequest.criteria(
        ("triggeredBy.id" -> request.id)
      ).add(Restrictions.not(Restrictions.eq("state", FundRequestState.rejected))).list().asInstanceOf[java.util.List[FundRequest]]

      triggeredFundRequests foreach {triggered =>
        triggered.rejectOld()
        triggered.invoice.rejectOld( InvoiceState.rejected)
      }
      finished = triggeredFundRequests.isEmpty
    }

  }
}
