package com.meltatia.model.ach.behavior

import com.meltatia.util.DateCalculating
import com.meltatia.util.Formatting
import com.meltatia.util.logging._
import com.meltatia.model.job._

import com.meltatia.model.ach._
import com.meltatia.model.enums.AchSubmissionStatus
import com.meltatia.model.enums.FundingBatchState
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.TimeSource.newDateTime
import org.hibernate.criterion.Restrictions
import org.joda.time.DateTime
import scala.collection.JavaConversions.asScalaBuffer
import scala.collection.JavaConverters.setAsJavaSetConverter

trait AchSubmissionFactory extends Logging with Formatting with DateCalculating {

    /**
     * Creates a READY AchSubmission for the given batch and links to it the batch's fund requests
     * that have no AchSubmission yet.
     */
    def createAchSubmissionForFundingBatchDONOTUSE(batch: SimpleFundingBatch, fundRequests: List[AchFundRequest]): AchSubmission = {
        val achSubmission = new AchSubmission
        achSubmission.transmissionStatus = AchSubmissionStatus.READY
        // Saving first gives the submission the id that the SQL below needs.
        achSubmission.save
        batch.achSubmission = achSubmission
        batch.save

        val sqlCmd = """update fund_requests set ach_submission_id = ?
      where simple_funding_batch_id = ? and ach_submission_id is null"""
        // Only fund requests without a submission are relinked in the table. Requests already tied
        // to another submission keep it.
        Querulous.execute(sqlCmd, achSubmission.id, batch.id)

        // The update above does not touch loaded objects, so both sides of the link are set in
        // memory here as well.
        val unlinkedFundRequests = fundRequests.filter(fr => fr.achSubmission == null)
        unlinkedFundRequests.foreach(fr => fr.achSubmission = achSubmission) // Associate Fund Requests with the AchSubmission
        achSubmission.fundRequests = unlinkedFundRequests.toSet[FundRequest].asJava // Associate AchSubmission with the Fund Requests

        achSubmission
    }

    /**
     * Creates a READY AchSubmission for all SimpleFundingBatch records without one whose effective time has passed,
     * and links their fund requests to it.  Returns None when there are no such batches.
     */
    def createAchSubmission(cutoff: DateTime) = {
        // The batch search is bounded by the current time, not by cutoff. Cutoff is only stored on
        // the new submission.
        val timestamp = newDateTime.toTimestampGMT

        debug("createAchSubmission - STARTED")
        debug("createAchSubmission - searching for SimpleFundingBatch records to include in AchSubmission [where ach_submission_id is null and effective_at <= %s]" format timestamp.toDateTimeString)
        val sqlSelect = "select id from simple_funding_batches where ach_submission_id is null and effective_at <= ?"
        val batchIds = Querulous.select(sqlSelect, timestamp) { row => row getString 1 }
        debug("createAchSubmission - found %d SimpleFundingBatch records" format batchIds.size)

        // When no batch qualifies, no AchSubmission row is written and None is returned.
        val result = if (!batchIds.isEmpty) {
            val achSubmission = new AchSubmission
            achSubmission.transmissionStatus = AchSubmissionStatus.READY
            achSubmission.cutoffAt = cutoff
            // Saved before the updates so that achSubmission.id is available to them.
            achSubmission.save

            val count = Querulous.execute(
                "update simple_funding_batches set ach_submission_id = ?, state = ? where id in ( ? )",
                achSubmission.id,
                FundingBatchState.nacha_generated.toString,
                batchIds)
            debug("createAchSubmission - setting state to %s for %d SimpleFundingBatches" format (FundingBatchState.nacha_generated.toString, count))

            // The lock_version bump matters because this raw SQL bypasses the entity layer. Fund
            // request objects loaded before this point then fail their optimistic-lock check on
            // their next save instead of overwriting the new ach_submission_id.
            val fundRequestUpdates = Querulous.execute(
                "update fund_requests set ach_submission_id = ?, lock_version = lock_version + 1 where simple_funding_batch_id in ( ? )",
                achSubmission.id,
                batchIds)
            debug("createAchSubmission - updated %d fund requests" format fundRequestUpdates)

            info("createAchSubmission - COMPLETED.  1 AchSubmission created [id=%s]" format achSubmission.id)

            Some(achSubmission)
        } else {
            info("createAchSubmission - COMPLETED.  No AchSubmission created.")
            None
        }

        result
    }

    /**
     * Records a successful AchSubmissionAttempt for each READY AchSubmission with a cutoff up to the given one,
     * marks the submission and its SimpleFundingBatch records as sent, and moves the related invoices to processing.
     */
    def encryptAndSendNachaFile(cutoff: DateTime) = {

        debug("encryptAndSendNachaFile - STARTED.")
        debug(("encryptAndSendNachaFile - searching for ready AchSubmission records " +
            "[where transmissionStatus = %s, cutoff <= %s" format (AchSubmissionStatus.READY.toString, cutoff.toDateTimeString)))

        // grab all submissions that are ready to be sent
        val achSubmissions = AchSubmission.criteria()
            .add(Restrictions.eq("transmissionStatus", AchSubmissionStatus.READY))
            .add(Restrictions.le("cutoffAt", cutoff))
            .list().asInstanceOf[java.util.List[AchSubmission]]
        info("encryptAndSendNachaFile - found %d AchSubmission records" format achSubmissions.size)
        logObjectIdsUpToMaxSize("encryptAndSendNachaFile - found AchSubmissions:", achSubmissions)

        // One transmission time is taken for the whole run, so every batch updated below gets the
        // same effective_at.
        val achTransmissionTime = newDateTime
        val fundingBatchEffectiveTime = dateTime2achEffective(achTransmissionTime).nextAchDepositBatchEffectiveTime

        // We'll only know which AchSubmission records were successfully transmitted once we get a
        // transmission report.  In the meantime mark all of them as complete.  If a transmission
        // report indicates there was a problem sending one we'll need to update these records
        // to account for the batches that weren't included.
        val attempts =
            (achSubmissions map { achSubmission =>

                val attempt = new AchSubmissionAttempt()
                attempt.achSubmission = achSubmission
                attempt.log = "transmission successful"
                attempt.save

                val transmissionStatus = AchSubmissionStatus.SUCCESSFULLY_SENT.toString

                // Raw SQL, so the loaded achSubmission object still holds READY in memory after
                // this.
                val count = Querulous.execute(
                    "update ach_submissions set transmission_status = ? where id = ?",
                    transmissionStatus,
                    achSubmission.id)

                debug("encryptAndSendNachaFile - updated %d ach_submissions.  set transmission_status = %s" format (count, transmissionStatus))

                val querySQL = ("""
        UPDATE simple_funding_batches
          SET state = ?, effective_at = ?
          WHERE ach_submission_id = ?
        """)
                val simple_funding_batch_count = Querulous.execute(
                    querySQL,
                    FundingBatchState.successfully_sent.toString,
                    fundingBatchEffectiveTime.toTimestampGMT,
                    achSubmission.id)

                info("encryptAndSendNachaFile - %d SimpleFundedBatches marked as funding and effectiveAt %s" format (simple_funding_batch_count, fundingBatchEffectiveTime.toDateTimeString))

                // Move the invoices of the submission's unrejected fund requests to processing, unless they are holding.
                val invoiceIds = AchSubmission.achSubmission2finders(achSubmission).findInvoiceIdsOfUnRejectedFundRequests
                invoiceIds foreach { invoiceId =>
                    val invoice = Invoice.find(invoiceId)
                    // Each invoice id must resolve to an invoice, because a missing one makes get
                    // throw and ends the run. Invoices in holding are left as they are.
                    if (invoice.get.state != InvoiceState.holding)
                        Invoice.invoice2stateManagement(invoice.get).advanceStateTo(InvoiceState.processing)
                }

                debug("encryptAndSendNachaFile - %d invoices marked as processing" format invoiceIds.size)

                // One attempt is returned per READY submission found, or an empty list when none
                // match.
                attempt
            }).toList

        info("encryptAndSendNachaFile - COMPLETED.  %d AchSubmissionAttempt records created" format attempts.size)

        attempts
    }
}
