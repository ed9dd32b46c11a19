package com.meltatia.model.job.behavior

import org.joda.time.DateTime
import com.meltatia.util.{Formatting, IdFactory, TimeSource}
import com.meltatia.util.logging.Logging
import com.meltatia.model.enums.{FundingBatchState, InvoiceState, DebitOrCredit}
import com.meltatia.model.querulous.Querulous
import java.sql.ResultSet
import com.meltatia.config.CoreConfig
import com.meltatia.model.job.SimpleAchBatch
import com.meltatia.action.RubySimulation

/**
 * <p>Business logic for batching FundRequests to be used in ACH debits and credits to and from the deposit accounts.
 * This takes into account whether the debits and credits are stale, whether they are earmarked for debits or credits,
 * and limits the total number of debits or credits in a given batch.</p>
 */

trait SimpleAchBatchFactory[B <: SimpleAchBatch]
  extends IdFactory with Logging with Formatting
{
  val ACH_FUND_REQUEST = "AchFundRequest"

  /** The string value to be used in matching DebitOrCredit on FundRequests. */
  def debitOrCredit:DebitOrCredit

  /** The class of B as a String, used in logging */
  def batchClassName:String

  /** Create a new B instance.  This will be implemented by subclasses. */
  def newBatch : B

  /**
   * Create an instance of B and save it.  The <tt>effectiveAt</tt> date will be set to
   * the given cutoff.
   */
  private def createBatch(cutoff:DateTime) : B = {
    debug("createBatch - creating new " + batchClassName + " with cutoff = " + cutoff.toDateTimeString);
    val batch = newBatch
    // State and effectiveAt are set before save so the stored row has both.
    batch.state       = FundingBatchState.ready
    batch.effectiveAt = cutoff
    batch.save

    debug("createBatch - %s created [id=%s, effectiveAt=%s]".format(
      batchClassName, batch.id, cutoff.toDateTimeString))
    batch
  }

  /**
   * Simulate an instance of the batchAchFundRequests Ruby on Rails batch task.
   */
  @RubySimulation
  def batchAchFundRequests(cutoffAt:DateTime, batchMaxEntries:Int = CoreConfig.batchMaxEntries) : List[B] = {
    val now = TimeSource.newDateTime;

    info("batchAchFundRequests - batching AchFundRequest records [cutoff = %s, batchMaxEntries=%d]".format(
      cutoffAt.toDateTimeString, batchMaxEntries))

    def findFundRequests(returnStaleFundRequests:Boolean, cutoff:DateTime, maxEntries:Int) : List[String] = {
      val requestType    = if (returnStaleFundRequests) "stale" else "current"
      val dateComparison = if (returnStaleFundRequests) "<"     else "="
      info("batchAchFundRequests ----- searching for %s fund requests with fundingBatchDeadline %s %s".format(
        requestType, dateComparison, cutoff.toDateTimeString) )

      val template =
      """

  SELECT f.id FROM fund_requests f, invoices i
    WHERE f.invoice_id = i.id
      AND i.state IN (?)
      AND f.type = ?
      AND f.simple_funding_batch_id IS NULL
      AND f.funding_batch_deadline %s ?
      AND f.debit_or_credit = '%s'
    LIMIT ?

      """

      // Only the comparison operator and the debit/credit value go into the SQL text. Everything
      // else is bound.
      val sql       = template.format(dateComparison, debitOrCredit.toString)
      val cutoffGMT = cutoff.toTimestampGMT
      var count     = 0
      val invoiceStates = List( InvoiceState.pending.toString , InvoiceState.holding.toString )

      val fundRequestIds = Querulous.select(sql, invoiceStates, ACH_FUND_REQUEST, cutoffGMT, maxEntries) { row: ResultSet =>
        count += 1
        row.getString(1)
      }.toList

      info("batchAchFundRequests - found %d %s FundRequest records".format(count, requestType))

      logStringsUpToMaxSize("batchAchFundRequests - found FundRequest ids", fundRequestIds)
      fundRequestIds
    }

    def makeBatches(handleStaleFundRequests:Boolean) : List[B] = {
      var batches:List[B] = Nil
      var finished        = false

      var updateSQL: String =
        """
      UPDATE fund_requests
          SET simple_funding_batch_id = ?, lock_version = lock_version + 1
          WHERE id IN ( ? ) AND simple_funding_batch_id IS NULL
      """

      while (! finished) {
        finished = true

        // Each pass searches against the cutoff: deadlines before it are stale, equal to it current.
        val openFundRequestIds = findFundRequests(handleStaleFundRequests, cutoffAt, batchMaxEntries)

        // found fewer than the max.  Don't create a billing run.  Unless we're looking at stale ones - in that case we want to create the batch
        if (openFundRequestIds.size < batchMaxEntries && ( handleStaleFundRequests == false || openFundRequestIds.isEmpty)) {
          // Current requests are batched only when a full batch of batchMaxEntries is found. Stale
          // ones are batched whenever any exist. With batchMaxEntries = 100 and 250 requests,
          // stale gives 100, 100, 50, while current gives 100, 100 and leaves 50 unbatched.
          if ( handleStaleFundRequests == true ) {
            debug("batchAchFundRequests - 0 STALE FundRequest records. No need to create %s for stale FundRequests.".format(batchClassName) )
          } else {
            debug("batchAchFundRequests - %d CURRENT FundRequest records (fewer than the %d required to make a current batch). No need to create %s for current FundRequests.".format(
            openFundRequestIds.size, batchMaxEntries, batchClassName) )

          }
        } else {
          // create the new batch and save it
          val batch = createBatch(cutoffAt)
          debug("batchAchFundRequests - adding FundRequest records to %s [id=%s]: %s".format(batchClassName, batch.id, openFundRequestIds.mkString(", ")))
          // The IS NULL guard keeps an already assigned request from being moved, so count can be
          // lower than the number of ids found. Assigned rows drop out of the next search, which
          // is what lets the loop end.
          val count = Querulous.execute(updateSQL, batch.id,openFundRequestIds)
          debug("batchAchFundRequests - added %d FundRequest records to %s [id=%s]".format(count, batchClassName, batch.id))
          // Prepending leaves each list newest batch first.
          batches ::= batch
          // try to see if there are enough records for another batch
          finished = false
        }
      }
      batches
    }

    var results:List[B] = Nil
    // Stale (`<`) and current (`=`) searches match disjoint deadlines. Stale batches come first in
    // the result.
    val stale           = makeBatches(true)
    val current         = makeBatches(false)
    results             = stale ::: current

    debug("batchAchFundRequests - task completed.  %d %s records created.".format(results.size, batchClassName))
    results
  }

}
