/*
 * Runs the ACH funding flow in steps against the database, starting from deposits and withdrawals
 * that the BackOffice helpers place. The tests cover batching by deadline and minimum batch size,
 * NACHA file generation, and the funding and cash-withdrawal jobs called through Camel. State
 * checks read the rows directly with SQL, so each step is asserted by the values it writes: batch
 * and request states, submission transmission status, invoice states and funded_at times.
 */
package com.meltatia.model.backoffice

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.backoffice.BackOffice._
import com.meltatia.model.ach.{AchSubmission, CashAccountFundRequest, FundRequest}
import com.meltatia.model.enums.{DebitOrCredit, FundingBatchState, FundRequestState, FundRequestSubType}
import com.meltatia.model.ach.behavior.AchFundingBatchService
import com.meltatia.model.hibernate.{EncryptedField, Hibernate}
import com.meltatia.model.job.{AchDepositBatch, AchWithdrawalBatch}
import com.meltatia.model.user.NormalUser
import com.meltatia.util.{Money, TimeSource}
import com.meltatia.queue.camel.{Camel, CashWithdrawCompletionServiceMessage, FundingServiceMessage}
import org.joda.time.DateTime

/** ACH batching, NACHA and funding, each from a deposit (or withdrawal) a user places. */
class AchFundingTest {
  @Test def depositsAreBatchedAtTheirDeadline() {
    val (_, orderId, frId) = deposit("25.00")
    val cutoff = deadline(frId)
    // The cutoff is the request's own deadline, with 1 as the second argument, so this single
    // request is enough to form a batch.
    val batches = Hibernate.txReadWrite(AchDepositBatch.service.batchAchFundRequests(cutoff, 1))
    val batchId = batchOf(frId)
    assertTrue(batches.map(_.id).contains(batchId))
    assertEquals("AchDepositBatch", str("select type from simple_funding_batches where id = ?", batchId))
    assertEquals("ready", stateOf("simple_funding_batches", batchId))
  }

  @Test def currentRequestsWaitForAFullBatchWhileStaleOnesAreBatchedAnyway() {
    val ids = List(deposit("1.00")._3, deposit("2.00")._3)
    // A random time within 300 days (86400 × 300 seconds) of the fixed start gives these two
    // requests a deadline that other rows are unlikely to share.
    val cutoff = new DateTime(2001, 1, 2, 16, 0).plusSeconds(scala.util.Random.nextInt(86400 * 300))
    Hibernate.txReadWrite(com.meltatia.model.querulous.Querulous.execute("update fund_requests set funding_batch_deadline = ? where id in (?)", cutoff.toDate, ids))
    // At their own deadline, with 3 as the second argument, the two requests are left unbatched.
    Hibernate.txReadWrite(AchDepositBatch.service.batchAchFundRequests(cutoff, 3))
    assertEquals(List(null, null), ids.map(batchOf))
    // One minute past their deadline they are batched even though 1000 is asked for, and both end
    // up in the same batch.
    Hibernate.txReadWrite(AchDepositBatch.service.batchAchFundRequests(cutoff.plusMinutes(1), 1000))
    assertEquals(1, ids.map(batchOf).distinct.size)
    assertNotNull(batchOf(ids.head))
  }

  @Test def processFundingBatchesWritesTheNachaFile() {
    val (_, orderId, frId) = deposit("12.34")
    val cutoff = deadline(frId)
    Hibernate.txReadWrite(AchDepositBatch.service.batchAchFundRequests(cutoff, 1))
    val batchId = batchOf(frId)
    // A ready batch with no requests, created to show that processing cancels it instead of
    // generating a file for it.
    val empty = Hibernate.txReadWrite { val b = new AchDepositBatch; b.state = FundingBatchState.ready; b.save; b.id }
    AchFundingBatchService.processFundingBatches()
    assertEquals("canceled", stateOf("simple_funding_batches", empty))
    assertEquals("nacha_generated", stateOf("simple_funding_batches", batchId))
    val subId = str("select ach_submission_id from fund_requests where id = ?", frId)
    val nacha = Hibernate.txReadOnly(EncryptedField.encryptedField2plainText(AchSubmission.find(subId).get.nachaContents))
    val lines = nacha.split("\n").toList
    // The file is checked for shape only: every line is 94 characters and the line count is a
    // multiple of 10.
    assertEquals(0, lines.size % 10)
    assertTrue(lines.forall(_.length == 94))
    val marker = str("select nacha_marker from fund_requests where id = ?", frId)
    // The request's entry line is found through the nacha_marker stored on its row.
    val entry = lines.find(_.contains(marker)).get
    assertTrue(entry.startsWith("627091000019"))
    // The amount 12.34 appears in cents, zero-padded to ten digits, at characters 29 to 38.
    assertEquals("0000001234", entry.substring(29, 39))
    assertEquals("NACHA_GENERATED", str("select transmission_status from ach_submissions where id = ?", subId))
  }

  @Test def aSentDepositIsFundedAndCompletedByTheFundingJob() {
    val (_, orderId, frId) = deposit("40.00")
    // A cash request that the deposit triggers, on the same invoice and for the same 40.00; it
    // must complete together with the deposit.
    val childId = Hibernate.txReadWrite { // a cash request the deposit triggers, funded after it
      val child = new CashAccountFundRequest; val parent = FundRequest.find(frId).get
      child.invoice = parent.invoice; child.triggeredBy = parent; child.state = FundRequestState.ready
      child.dollarAmount = Money("40.00"); child.debitOrCredit = DebitOrCredit.credit; child.subType = FundRequestSubType.CashSharesBuy; child.save
      child.id
    }
    val batchId = batchAndSend(frId)
    val subId = str("select ach_submission_id from simple_funding_batches where id = ?", batchId)
    // Sending alone completes neither the invoice nor the request: the invoice is processing and
    // the request is still ready.
    assertEquals("SUCCESSFULLY_SENT", str("select transmission_status from ach_submissions where id = ?", subId))
    assertEquals("successfully_sent", stateOf("simple_funding_batches", batchId))
    assertEquals("processing", stateOf("invoices", orderId))
    assertEquals("ready", stateOf("fund_requests", frId))
    // The clock is set one minute past the batch's effective time, so the funding job treats the
    // batch as due.
    TimeSource.withFakeNow(effectiveAt(batchId).plusMinutes(1)) {
      Camel.request[Any](FundingServiceMessage(TimeSource.newDateTime))
    }
    assertEquals("completed", stateOf("simple_funding_batches", batchId))
    assertEquals("completed", stateOf("fund_requests", frId))
    assertEquals("completed", stateOf("fund_requests", childId))
    assertEquals("completed", stateOf("invoices", orderId))
    assertNotNull(str("select funded_at from invoices where id = ?", orderId))
    // The request's funded_at must equal the latest effective_time among the transactions it
    // created.
    assertEquals(str("select funded_at from fund_requests where id = ?", frId),
      str("select max(effective_time) from transactions where creator_id = ?", frId))
  }

  @Test def aSentWithdrawalIsCompletedByTheCashWithdrawJob() {
    val (orderId, frId) = withdrawal(newUser(), "20.00")
    val batchId = batchAndSend(frId, withdrawal = true)
    assertEquals("AchWithdrawalBatch", str("select type from simple_funding_batches where id = ?", batchId))
    assertEquals("processing", stateOf("invoices", orderId))
    // No clock change is needed here: the completion job finishes a sent withdrawal batch at the
    // current time.
    Camel.request[Any](CashWithdrawCompletionServiceMessage(TimeSource.newDateTime))
    assertEquals("completed", stateOf("simple_funding_batches", batchId))
    assertEquals("completed", stateOf("fund_requests", frId))
    assertEquals("completed", stateOf("invoices", orderId))
  }
}
