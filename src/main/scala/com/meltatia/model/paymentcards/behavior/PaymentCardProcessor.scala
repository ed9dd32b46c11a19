/*
 * Charges a credit card at most once for the fund request supplied by the mixing class and records
 * the outcome on that request. chargeCardAndMarkFunded is the entry point. It stops early when a
 * stop flag or blackout window is active, when fundedAt is already set, or when the purchase log
 * shows a past success. Otherwise it rejects after too many logged attempts, or sends a LinkPoint
 * purchase, logs it, and then approves or suspends. Every step mutates and persists the shared
 * fundRequest, and rejection also cascades to triggered requests, the invoice, the owner's email
 * and the AIP schedule.
 */
package com.meltatia.model.paymentcards.behavior

import org.joda.time.DateTime
import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging
import com.meltatia.services.paymentcards.{LinkPointPurchaseRequest, LinkPointAPIClient}
import com.meltatia.model.paymentcards.{PaymentCardPurchaseDeclined, CreditCardFundRequest, PaymentCardPurchaseLog}
import com.meltatia.model.enums.{InvoiceState, FundRequestState}
import com.meltatia.util.{TimeSource, DateCalculating, Formatting}

trait PaymentCardProcessor
  extends DateCalculating
  with Formatting
  with Logging {

  /**
   * Abstract; the mixing class supplies the fund request that every method here reads, mutates and
   * saves.
   */
  protected def fundRequest : CreditCardFundRequest

  /**
   * Returns true only when a charge made in this call is approved; every early exit returns false,
   * including the one that approves the request after an earlier success.
   */
  def chargeCardAndMarkFunded(submittedAt: DateTime): Boolean = {
    if ( isDisabled ) {
      return false
    }
    
    // NOTE: a non-null fundRequest.fundedAt means the card has already been charged
    if ( fundRequest.fundedAt ne null ) {
      error("ERROR!  #chargePaymentCard called on a CreditCardFundRequest where fundedAt != null")
      return false
    }    

    // If we ever charged the card successfully then DO NOT charge it again.
    if ( PaymentCardPurchaseLog.hasSuccessfulPurchase( fundRequest.id ) ) {
      error("ERROR!  #chargePaymentCard called on a CreditCardFundRequest where fundedAt = null but was already charged")
      // The log shows a success while fundedAt is still unset, so the approval is recorded now
      // instead of charging again; the false result still means no charge happened in this call.
      approveFundRequest(submittedAt)
      return false
    }
    
    // --- Otherwise, the card has not been charged yet
    val account     = fundRequest.invoice.paymentAccount.toInstance[com.meltatia.model.account.CreditCardAccount]
    val billing     = account.billingDetail
    val accountNum  = billing.accountNumber: String
    val expiryMonth = billing.expirationMonth: String
    val expiryYear  = billing.expirationYear: String
    val zip         = billing.address.zip.value

    // Check to see how many attempts were made.  If we exceed our threshold,
    // then we must give up and reject the CreditCardFundRequest
    val priorAttempts = PaymentCardPurchaseLog.countByFundRequest( fundRequest.id )

    // Attempts are counted from the purchase log, so with a maximum of 3, a call that finds 3
    // logged attempts rejects without charging.
    if ( priorAttempts >= CoreConfig.firstDataMaxAttempts ) {
      val msg = "chargeCardAndMarkFunded, rejecting CreditCardFundRequest[%s], num fund attempts (%s) > max fund attempts (%s)"
        .format( fundRequest.id, priorAttempts, CoreConfig.firstDataMaxAttempts )

      error( msg )

      logFailedAttempt(billing)
      rejectCreditCardFundRequest()
      return false
    }

    if ( priorAttempts > 0 ) {
      warn ( "chargeCardAndMarkFunded, found %s prior attempts at processing CreditCardFundRequest[%s]."
        .format(priorAttempts, fundRequest.id) )
    }

    val purchaseRequest = new LinkPointPurchaseRequest(
      fundRequest.id,
      fundRequest.dollarAmount,
      accountNum,
      expiryMonth,
      expiryYear,
      zip,
      userNameOnAccount
    )

    info( "charging card, %s".format(account.toString()) )

    val response   = LinkPointAPIClient.chargeCard( purchaseRequest )
    val isApproved = response.isChargeCardApproved
    val user = fundRequest.invoice.owner.toInstance[com.meltatia.model.user.NormalUser]

    // The log is saved before the request changes state, so later calls count this attempt and, if
    // it was approved, hasSuccessfulPurchase blocks a second charge even if approval fails.
    com.meltatia.model.paymentcards.PaymentCardPurchaseLog.saveLog(
      fundRequest.dollarAmount,
      isApproved,
      user.id,
      fundRequest.id
    )

    if ( isApproved ) {
      approveFundRequest(submittedAt)
    } else {
      logFailedAttempt(billing)
      // The gateway's error message, passed through trimForVarchar, is stored as the request's
      // responseCode.
      suspendFundRequest( response.errorMsg.trimForVarchar )
    }

    isApproved
  }

  def logFailedAttempt( billing : com.meltatia.model.unsorted.BillingDetail){
    val user = fundRequest.invoice.owner.toInstance[com.meltatia.model.user.NormalUser]
    PaymentCardPurchaseDeclined
      .saveFailedAttempt(
      user.id,
      billing.accountNumber: String,
      billing.expirationMonth: String,
      billing.expirationYear: String)
  }

  /**
   * Sets fundedAt from calculateFundedAt, not from submittedAt; submittedAt is only recorded on
   * the AIP schedule, when one exists.
   */
  def approveFundRequest( submittedAt : DateTime ){
    fundRequest.fundedAt = calculateFundedAt
    fundRequest.saveOrUpdate

    val aipSchedule = fundRequest.invoice.aipSchedule
    if(aipSchedule eq null) {
      error ( "Fund request (%s) approved but does not have an AIP schedule!" . format( fundRequest.id ))
    }
    else {
      aipSchedule.markLastExecutedAt( submittedAt )
    }
  }

  /**
   * The name comes from the owner's creditCardAccount, not from the invoice's payment account that
   * supplies the card number, expiry and zip.
   */
  def userNameOnAccount : String = {
    val billingDetail =
      fundRequest.invoice.owner.toInstance[com.meltatia.model.user.NormalUser].creditCardAccount.billingDetail

    "%s %s".format(
      billingDetail.firstName,
      billingDetail.lastName
    )
  }

  def suspendFundRequest( responseCode : String ){
    warn( "Suspending CreditCardFundRequest[%s]".format(fundRequest.id)  )

    fundRequest.state = FundRequestState.suspended
    fundRequest.responseCode = responseCode
    fundRequest.update
  }

  def resumeCreditCardFundRequest() {
    warn ( "Resuming CreditCardFundRequest[%s]".format(fundRequest.id) )

    fundRequest.state = FundRequestState.ready
    fundRequest.responseCode = ""
    fundRequest.update
  }

  def rejectCreditCardFundRequest(){
    warn( "Rejecting CreditCardFundRequest[%s]".format(fundRequest.id) )

    // One timestamp is shared by the request, its triggered requests and the invoice, so all their
    // rejectedAt values match.
    val rejectedAt = TimeSource.newDateTime
    fundRequest.state = FundRequestState.rejected
    fundRequest.rejectedAt = rejectedAt
    fundRequest.update

    /* Also mark all triggered fund requests as rejected */
    fundRequest.findTriggeredFundRequests.foreach{ triggeredFundRequest =>
      triggeredFundRequest.state = FundRequestState.rejected
      triggeredFundRequest.rejectedAt = rejectedAt
      triggeredFundRequest.update
    }

    val invoice = fundRequest.invoice
    invoice.rejectedAt = rejectedAt
    invoice.advanceStateTo( InvoiceState.rejected )

    /* Send an email to let the user know */
    val user = fundRequest.invoice.owner.toInstance[com.meltatia.model.user.NormalUser]
    // The user is emailed after the request, triggered requests and invoice are updated, and
    // before the AIP schedule is cancelled.
    user.sendCreditCardChargedFailedEmail

    val aipSchedule = fundRequest.invoice.aipSchedule
    if(aipSchedule eq null) {
      error ( "Fund request (%s) declined but does not have an AIP schedule!" . format( fundRequest.id ))
    }
    else {
      aipSchedule.cancel
    }
  }

  /**
   * Requests made after the cutoff are sent the next day; fundedAt is the
   * midnight after the expected number of processing days from then.
   */
  def calculateFundedAt : DateTime = {
    // Example with a 16:00 cutoff: a request at 17:30 is treated as sent at the next midnight,
    // while one at 10:00 is sent now; plusProcessingDays is then applied and the result truncated
    // to midnight.
    val now = TimeSource.newDateTime
    val cutoffAt = now.withFields(CoreConfig.firstDataCutoff)
    val sendAt =
      if (now.isAfter( cutoffAt )) now.plusDays(1).midnight
      else now

    val daysToProcess = CoreConfig.firstDataExpectedDaysProcessing
    val fundedAt = sendAt.plusProcessingDays( daysToProcess )
    fundedAt.midnight
  }

  /**
   * The stop flag is checked before the blackout window; either one logs a warning and disables
   * charging.
   */
  def isDisabled : Boolean = {
    if ( PaymentCardStopButton.isStopped ) {
      val now = TimeSource.newDateTime.toString()
      warn("chargeCardAndMarkFunded cancelled, Redis STOP button is currently set")

      return true
    }

    if ( isBlackoutTime ) {
      val now = TimeSource.newDateTime.toString()
      warn ( "chargeCardAndMarkFunded cancelled, current time (%s) is in payment card blackout period".format(now) )

      return true
    }

    return false
  }

  /**
   * The window is the cutoff time plus or minus the buffer in minutes, on today's date, and it
   * excludes both ends. With a 16:00 cutoff and a 15 minute buffer, 15:50 is in blackout, but
   * 15:45 exactly and 16:15 exactly are not.
   */
  def isBlackoutTime: Boolean = {
    val now = TimeSource.newDateTime
    val cutoffTime = TimeSource.newDateTime.withFields(CoreConfig.firstDataCutoff)
    val blackoutStart = now.withFields(cutoffTime.minusMinutes(CoreConfig.firstDataCutoffBlackoutBuffer).toLocalTime)
    val blackoutEnd = now.withFields(cutoffTime.plusMinutes(CoreConfig.firstDataCutoffBlackoutBuffer).toLocalTime)

    if (now.isAfter(blackoutStart) && now.isBefore(blackoutEnd)) {
      true
    } else {
      false
    }
  }
}
