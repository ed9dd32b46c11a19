/*
 * Runs two credit card funding jobs. The first finds ready, unfunded card fund requests on pending
 * invoices of verified Normal users and sends a PaymentCardChargeRequest for each through Camel.
 * The second, on banking days only, marks ready card fund requests dated on or before today as
 * funded. Both match the type column against the CreditCardFundRequest class's simple name. The
 * charge job first checks a stop button and returns 0 when it is set. Mixing in the trait requires
 * Logging, which supplies the info, debug and warn calls.
 */
package com.meltatia.model.services

import java.sql.ResultSet

import com.meltatia.model.enums.FundRequestState
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.enums.UserState
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.paymentcards.CreditCardFundRequest
import com.meltatia.model.paymentcards.behavior.PaymentCardStopButton
import com.meltatia.model.querulous.Querulous
import com.meltatia.queue.camel.Camel
import com.meltatia.services.paymentcards.PaymentCardChargeRequest
import com.meltatia.util._
import com.meltatia.util.logging.Logging

object PaymentCardServices

trait PaymentCardServices extends DateCalculating
                             with Formatting { this: Logging =>

  /** finds all ready CreditCardFundRequests that haven't been funded yet
    * and submits a PaymentCardChargeRequest for each of them
    *
    * @return the number of CreditCardFundRequests that will be processed
    *
    */
  def processCreditCards(async: Boolean = true) : Int = {

    // When the stop button is set, no query runs and 0 is returned.
    if ( disabled ) {return 0 }

    val sql = """
    select f.id
    from fund_requests f, invoices i, users u
    where f.invoice_id = i.id
      and f.`type` = ?
      and f.state = ?
      and f.funded_at is null
      and i.user_id = u.id
      and i.state = ?
      and u.state = ?
      and u.verified = 1
    """

    Hibernate.txReadOnly {

      info("process credit cards - searching for CreditCardFundRequest with state = 'ready' and funded_at is null")

      // These are taken once so that every message from one run carries the same submission time
      // and process id.
      val submittedAt = TimeSource.newDateTime
      val processId = IdFactory.generateId()

      val rowCount = Querulous.select(
        sql,
        classOf[CreditCardFundRequest].getSimpleName(),
        FundRequestState.ready.toString(),
        InvoiceState.pending.toString(),
        UserState.Normal.toString() ) { (row: ResultSet) =>
          val fundRequestId = row.getString(1)
          val message = PaymentCardChargeRequest(fundRequestId, submittedAt, Some(processId))
          // With async the message is queued; otherwise Camel.request is called row by row, still
          // inside the read-only transaction.
          if ( async ) {
            Camel.enqueue(message)
          } else {
            Camel.request(message)
          }
          // Each row maps to true, so .size is the number of matching rows, which is logged and
          // returned.
          true
        }.size

      info("process credit cards - found %d matching CreditCardFundRequests".format(rowCount))
      rowCount
    }
  }

  /**
   * Funds all CreditCardFundRequests whose funding date is on or before today if it's a
   * banking day AND the fund request is in the [[FundRequestState.ready]] state.
   *
   * @return number of fund requests funded.
   */
  def fundCreditCardFundRequests() : Int = {

    info("fundCreditCardFundRequests - funding CreditCardFundRequests")

    val now = TimeSource.newDateTime
    val today = now.midnight

    // 1) Are banks closed today?
    if ( ! today.isBankOpen ) {
      info("fundCreditCardFundRequests - bank's aren't open today, %s".format(today.toDateTimeWithDayOfTheWeekString))
      // On a closed day nothing is queried and 0 is returned.
      return 0
    }

    val selectFundRequestsSQL = """
    select id
    from fund_requests
    where state = ?
      and funded_at <= ?
      and `type` = ?
    """

    // This updates the transactions joined to the listed ids, sets each request to the given
    // state, bumps its lock_version and sets the transaction effective time to today's midnight
    // string.
    val updateTxSQL = """
    update transactions tx
    inner join fund_requests f
    on f.id = tx.creator_id and f.id in (?)
    set f.state = ?,
        f.lock_version = f.lock_version + 1,
        tx.effective_time = ?
    """

    var finished = false
    var updateCount = 0
    val todayDateString = today.toDateTimeStringForSQL

    // Each pass re-queries after the update has moved matched requests out of ready, and the loop
    // stops on the first pass that returns no ids.
    while ( !finished ) {

      val fundRequestIdList = Querulous.select(
        selectFundRequestsSQL,
        FundRequestState.ready.toString(),
        todayDateString,
        classOf[CreditCardFundRequest].getSimpleName()) { (row: ResultSet) =>
          row.getString(1)
        }.toList

      if ( !fundRequestIdList.isEmpty ) {

        if ( isDebugEnabled ) {
          fundRequestIdList.foreach( fundRequestId => {
             debug("fundCreditCardFundRequests - funding CreditCardFundRequest[%s]".format(fundRequestId))
          })
        }

        // The whole id list is bound to the single in (?) placeholder.
        Querulous.execute(updateTxSQL,
                          fundRequestIdList,
                          FundRequestState.funded.toString,
                          todayDateString )
        // This counts the selected ids, so passes returning 3 and then 0 ids give a total of 3.
        updateCount += fundRequestIdList.size
      }
      finished = fundRequestIdList.isEmpty
    }

    info("fundCreditCardFundRequests - funded %s CreditCardFundRequests".format(updateCount))
    updateCount
  }

  private def disabled : Boolean = {
    // A warning is logged each time this reports the stop button as set.
    if ( PaymentCardStopButton.isStopped ) {
      warn("processCreditCards cancelled, Redis STOP button is currently set")
      true
    } else {
      false
    }
  }
}
