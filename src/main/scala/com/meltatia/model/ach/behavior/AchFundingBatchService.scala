/*
 * Turns ACH deposit and withdrawal batches in the ready state into NACHA submissions. All ready
 * batches are read in one read-only transaction, and then each is processed in its own read-write
 * transaction. processBatch reloads the batch and acts only if it is still ready. It marks the
 * batch processing, then either cancels it when it has no fund requests or builds an
 * AchSubmission. It fills the submission's NACHA contents, and marks the submission and the batch
 * as NACHA generated.
 */
package com.meltatia.model.ach.behavior

import com.meltatia.model.job.AchDepositBatch
import com.meltatia.model.job.SimpleAchBatch
import com.meltatia.services.ach.NachaFileGenerator
import com.meltatia.model.ach.AchSubmission
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.job.AchWithdrawalBatch
import com.meltatia.model.enums.FundRequestSubType._
import com.meltatia.model.enums.FundingBatchState

object AchFundingBatchService {
  def processFundingBatches() = {
    // Assigned inside the read-only block so the list is still usable after that transaction ends.
    var fundingBatches: List[SimpleAchBatch] = null

    Hibernate.txReadOnly {
      val depositBatches = AchDepositBatch.findAllByProperty( "state" -> FundingBatchState.ready )
      val withdrawalBatches = AchWithdrawalBatch.findAllByProperty("state" -> FundingBatchState.ready)

      fundingBatches = depositBatches ++ withdrawalBatches
    }

    for {
      batch <- fundingBatches
    } Hibernate.txReadWrite {
      processBatch(batch)
    }

  }

  private def processBatch(batch: SimpleAchBatch) {
    // Reloading means a batch whose state has already moved on since the read is skipped by the
    // catch-all case.
    batch refresh ()

    import FundingBatchState._
    batch.state match {
      case FundingBatchState.ready =>

        // The batch is saved as processing before any submission work starts.
        batch.state = processing
        batch save ()

        val fundRequests = com.meltatia.model.ach.AchFundRequest findAllByProperty ("simpleFundingBatch.id" -> batch.id)
        // An empty batch is canceled and logged as an error instead of producing an empty
        // submission.
        if (fundRequests.isEmpty) {
          batch.state = canceled
          batch save ()
          Hibernate.error("Funding batch %s had zero funding requests, cancelling".format(batch.id))
        } else {
          val achSubmission = AchSubmission.service.createAchSubmissionForFundingBatchDONOTUSE(batch, fundRequests)
          val fundRequestType = batch match {
            case _: AchDepositBatch => AchDeposit
            // Any batch that is not an AchDepositBatch is treated as a withdrawal.
            case _ => AchWithdrawal
          }
          val nachaFileGen = new NachaFileGenerator(achSubmission, fundRequestType)
          achSubmission.nachaContents = nachaFileGen.generateDocument()

          import com.meltatia.model.enums.AchSubmissionStatus._
          achSubmission.transmissionStatus = NACHA_GENERATED

          achSubmission save ()

          batch.state = nacha_generated
          batch save ()
        }
      case _ =>
    }
  }
}
