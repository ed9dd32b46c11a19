/*
 * Routes an ACH rejection to the fund request's invoice. The request's subtype picks the incoming
 * or outgoing rejection handler, and the error code's name becomes the rejection's response code.
 */
package com.meltatia.model.ach.behavior

import com.meltatia.util.logging.Logging
import com.meltatia.action.RubySimulation
import com.meltatia.model.ach._
import com.meltatia.model.invoice.Invoice._
import com.meltatia.model.enums._

@RubySimulation
object AchRejectionService extends Logging {
  @RubySimulation
  def handleAchRejectionFor(achFundRequest:AchFundRequest, errorCode:AchErrorCode) = {
    info("Handling ACH rejection for fund request: %s. errorCode=%s" format (achFundRequest.id, errorCode))
    val invoice = achFundRequest.invoice
    // Subtypes other than deposit and withdrawal raise a MatchError here.
    achFundRequest.subType match {
      case FundRequestSubType.AchDeposit    => invoice.incomingFundRequestRejected(achFundRequest, RejectionInfo(errorCode.name))
      case FundRequestSubType.AchWithdrawal => invoice.outgoingFundRequestRejected(achFundRequest, RejectionInfo(errorCode.name))
      // no default needed as this will throw error
    }

  }

}
