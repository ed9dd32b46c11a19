/*
 * Tests ACH returns against the database: deposits returned before and after funding, and a
 * completed withdrawal that is returned. Each test builds its state through the BackOffice helpers
 * and the Camel jobs, then calls the rejection service. It checks request and invoice states, the
 * adjustment types written for the request or its order, and any reversal fund request.
 */
package com.meltatia.model.backoffice

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.ach.{AchFundRequest, FundRequest}
import com.meltatia.model.ach.behavior.AchRejectionService
import com.meltatia.model.enums.AchErrorCode
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.queue.camel.{Camel, CashWithdrawCompletionServiceMessage, FundingServiceMessage}
import com.meltatia.util.TimeSource

/** ACH returns of deposits and withdrawals, their reversals and the rejection adjustments. */
class AchRejectionTest {
  /**
   * Loads the fund request by id and runs the rejection handler inside a read-write transaction;
   * an unknown id throws at get.
   */
  def reject(frId: String, code: AchErrorCode) =
    Hibernate.txReadWrite(AchRejectionService.handleAchRejectionFor(AchFundRequest.find(frId).get, code))
  /**
   * The names of the adjustment types that the request created, sorted by name so the lists
   * compare exactly.
   */
  def adjustmentTypes(frId: String) = Hibernate.txReadOnly(com.meltatia.model.querulous.Querulous.select(
    "select t.name from adjustments a, adjustment_types t where a.adjustment_type_id = t.id and a.creator_id = ? order by t.name", frId)(_.getString(1)).toList)

  @Test def aDepositReturnedBeforeItsFundingDayIsRejectedWithEarlyAdjustments() {
    val (_, orderId, frId) = deposit("33.00")
    batchAndSend(frId)
    reject(frId, AchErrorCode.R01)
    assertEquals("rejected", stateOf("fund_requests", frId))
    assertEquals("R01", str("select response_code from fund_requests where id = ?", frId))
    assertEquals("rejected", stateOf("invoices", orderId))
    assertEquals(List("CASH_COVER_EARLY_PULLED_ACH_FUNDS", "CASH_RECOVER_EARLY_PULLED_ACH_FUNDS"), adjustmentTypes(frId))
    // Coalesce yields 0 when there are no transactions, so the check passes when none exist or
    // when they sum to zero.
    assertEquals(0, one("select coalesce(sum(dollar_amount), 0) from transactions where creator_id = ?", frId)(_.getBigDecimal(1)).signum)
    // A second return of the same request must throw IllegalArgumentException.
    try { reject(frId, AchErrorCode.R01); fail("a request is returned once") } catch { case e: IllegalArgumentException => }
    // A rejected request must have nothing to reverse, so reverse gives None.
    assertEquals(None, Hibernate.txReadWrite(FundRequest.request2reverse(FundRequest.find(frId).get).reverse(None)))
  }

  @Test def aDepositReturnedAfterFundingIsCoveredAndRecoveredFromTheCustomer() {
    val (_, orderId, frId) = deposit("21.00")
    val batchId = batchAndSend(frId)
    // The funding job and the return both run under the faked clock, so the return comes after
    // funding.
    TimeSource.withFakeNow(effectiveAt(batchId).plusMinutes(1)) {
      Camel.request[Any](FundingServiceMessage(TimeSource.newDateTime))
      assertEquals("completed", stateOf("invoices", orderId))
      reject(frId, AchErrorCode.R01)
    }
    assertEquals("rejected_after_funding", stateOf("fund_requests", frId))
    assertEquals(List("CASH_COVER_PULLED_ACH_FUNDS"), adjustmentTypes(frId))
    // The customer reimbursement is tied to the order through source_order_id, not to the request
    // through creator_id.
    assertEquals("CS_REIMBURSE_REJECTION_FROM_CUSTOMER", str("select t.name from adjustments a, adjustment_types t where a.adjustment_type_id = t.id and a.source_order_id = ?", orderId))
  }

  @Test def aCompletedWithdrawalReturnedIsReversedAndItsOrderRejected() {
    val (orderId, frId) = withdrawal(newUser(), "12.00")
    batchAndSend(frId, withdrawal = true)
    Camel.request[Any](CashWithdrawCompletionServiceMessage(TimeSource.newDateTime))
    reject(frId, AchErrorCode.R02)
    assertEquals("rejected_after_funding", stateOf("fund_requests", frId))
    assertEquals("rejected", stateOf("invoices", orderId))
    // The return creates a reversal request: a completed debit of 12.00 that points back to the
    // withdrawal through reversal_of_id.
    val reversal = one("select debit_or_credit, dollar_amount, state from fund_requests where reversal_of_id = ?", frId)(r => (r.getString(1), r.getBigDecimal(2).toString, r.getString(3)))
    assertEquals(("debit", "12.00", "completed"), reversal)
  }
}
