/*
 * Advances fund requests, invoices and ACH withdrawal batches through their states using bulk SQL
 * against the database, which is the only state the methods share. fundAllFundRequests funds
 * credit-card requests through services, then the ready requests of sent deposit batches, then the
 * ready children of funded parents. fundFundRequestsById is the common writer: it sets state and
 * timestamps on fund_requests and stamps effective_time on the transactions they created.
 * fundAllInvoices later marks invoices funded once all their requests are funded or completed, and
 * completeACHedWithdrawOrders closes sent withdrawal batches together with their requests and
 * invoices.
 */
package com.meltatia.model.ach.behavior

import scala.collection.JavaConversions._

import org.joda.time.DateTime
import org.hibernate.criterion.Projections
import org.hibernate.criterion.Restrictions
 
import com.meltatia.util.{Formatting, TimeSource}
import com.meltatia.util.logging.Logging
import com.meltatia.model.{LObject}
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.enums.{FundRequestState, FundingBatchState, InvoiceState}
import com.meltatia.model.job.{AchDepositBatch, AchWithdrawalBatch}
import com.meltatia.model.services
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.invoice.behavior.InvoiceStateManagement
import com.meltatia.model.invoice.CashDepositOrder
import com.meltatia.config.CoreConfig.batchMaxEntries

/**
 * Funds fund requests and invoices, and completes ACH withdrawal batches.
 *
 * @see FundRequest
 * @see FundRequestState
 */
trait FundingService extends Logging with Formatting {
  /**
   * The order matters: a triggered child is picked up only when its parent is already funded, so
   * running fundTriggeredFundRequests last lets it see parents funded earlier in this same call.
   */
  def fundAllFundRequests(fundingBatchEffectiveAt : DateTime) {
    info(() => "fundAllFundRequests - funding all fund requests in SimpleFundingBatch with state = ready and effectiveAt <= %s".format(fundingBatchEffectiveAt.toDateTimeString))

    // first enqueue all CreditCardFundRequests...
    services.Services.fundCreditCardFundRequests

    // then all SimpleFundRequests...
    fundSimpleFundingBatches(fundingBatchEffectiveAt)

    // finally all SimpleFundRequests that were triggered by another fund request...
    fundTriggeredFundRequests()
  }

  /**
   * Repeats until a pass finds nothing; each pass funds up to batchSize ready children of funded
   * parents. Funding a child can unlock its own children: with A funded, B ready under A and C
   * ready under B, pass one funds B, pass two funds C, and pass three returns empty.
   */
  protected def fundTriggeredFundRequests(batchSize : Int = batchMaxEntries) {
    val sql = """
    select child.id from fund_requests child, fund_requests parent
    where parent.id = child.triggered_by_id
      and parent.state = ?
      and child.state = ?
      limit ?
    """

    var finished = false
    while (! finished) {
      val triggeredIds = Querulous.select(sql,
                                          FundRequestState.funded.toString,
                                          FundRequestState.ready.toString,
                                          batchSize) { _.getString(1) }
      // The loop ends only on an empty select, so it relies on each update moving the selected
      // rows out of ready.
      if (triggeredIds.isEmpty) {
        finished = true
      } else {
        fundFundRequestsById(triggeredIds)
      }
    }
  }

  protected def fundSimpleFundingBatches(effectiveAt : DateTime) {
    // Selects only the ids of AchDepositBatch rows in successfully_sent whose effectiveAt is not
    // after the cutoff; each batch is then funded separately.
    val query = LObject.createCriteria(classOf[AchDepositBatch])
                .add(Restrictions.le("effectiveAt", effectiveAt))
                .add( Restrictions.eq( "state", FundingBatchState.successfully_sent) )
                .setProjection(Projections.id)
    val uncastBatchIds = asScalaBuffer(query.list())

    // Because of erasure, this cast is not checked per element; a non-String id would fail only
    // when that element is used.
    val batchIds = uncastBatchIds.toList.asInstanceOf[List[String]]
    batchIds.foreach(fundFundRequests(_))
  }

  /**
   * Fund all ready FundRequests associated with this SimpleFundingBatch.
   *
   * @param simpleFundingBatchId the funding batch whose fund requests should be funded
   */
  protected def fundFundRequests(simpleFundingBatchId : String) {
    // Funds every ready request in one batch, then marks the batch completed in
    // simple_funding_batches.
    val readyState = FundRequestState.ready.toString
    debug(() => "fundFundRequests - funding all ready fund requests part of SimpleFundingBatch [id=%s]".format(simpleFundingBatchId))

    // keep track of FundRequest state so we know which to mark as funded at the end...
    var fundRequestIdsWithState: Map[String, String] = null

    val querySQL = "SELECT id, state FROM fund_requests WHERE simple_funding_batch_id = ? AND state = ?"
    // enqueue in-memory...
    var requestCount = 0
    // toMap keys on id, so a repeated id collapses into one entry, while requestCount counts every
    // row returned. The state column always equals ready because of the filter.
    fundRequestIdsWithState = Querulous.select(querySQL,
                                               simpleFundingBatchId, readyState) {
      row =>
          requestCount += 1
          (row.getString(1), row.getString(2))
    }.toMap

    debug(() => "fundFundRequests - found %d fund_requests ready to be funded".format(requestCount))
    debug(() => "fundFundRequests --------------------")

    debug(() => "fundFundRequests - updating %d fund_requests: %s".format(fundRequestIdsWithState.size, fundRequestIdsWithState.keys.mkString(", ")))

    // ...mark them as funded...
    val ids = fundRequestIdsWithState.map(_._1)
    // With no ready requests nothing is funded, but the batch below is still set to completed.
    if (! ids.isEmpty)
      fundFundRequestsById(ids, FundRequestState.funded)

    // ...and update the FundingBatch to "completed".
    val completedState = FundingBatchState.completed.toString
    // Runs after the request update and sets the state whatever number of requests was found.
    Querulous.execute("UPDATE simple_funding_batches SET state = ?, updated_at = ? WHERE id = ?",
                      completedState, TimeSource.newTimestampGMT, simpleFundingBatchId)
    debug(() => "fundFundRequests - updated SimpleFundingBatch [id=%s].  setting state = %s".format(simpleFundingBatchId, completedState))
  }


  /**
   * Uses the completed state rather than funded; the creating transactions still get their
   * effective_time stamped.
   */
  def completeSellCashFundRequests(fundRequestIds : Iterable[String]) {
    fundFundRequestsById(fundRequestIds, FundRequestState.completed)
  }

  /**
   * Any state other than funded or completed fails the require with IllegalArgumentException. One
   * timestamp is used for funded_at, updated_at and the transactions, so funded_at is written even
   * when the new state is completed. Returns the pair (fund request rows updated, transaction rows
   * updated).
   */
  private def fundFundRequestsById(fundRequestIds : Iterable[String], newState : FundRequestState = FundRequestState.funded) = {
    require(newState == FundRequestState.funded || newState==FundRequestState.completed)
    val now = TimeSource.newTimestampGMT
    val sql =
    """

    UPDATE fund_requests
    SET state = ?, funded_at = ?, updated_at = ?, lock_version = lock_version + 1
    WHERE id IN ( ? )

    """
    val count = Querulous.execute(sql, newState.toString, now, now, fundRequestIds)
    info(() => "fundFundRequests - funded %d fund_requests.".format(count))

    // Transactions are matched through the polymorphic pair creator_id and creator_type, so only
    // those created by these fund requests change.
    val updates = Querulous.execute("UPDATE transactions SET effective_time = ? WHERE creator_id IN ( ? ) AND creator_type = ?",
                                    now, fundRequestIds, Polymorph.FundRequestType)
    debug(() => "fundFundRequests - updated %d transactions.  setting effective_time = %s".format(updates, now.toDateTimeString))

    (count,updates)
  }

  /**
   * Loops in batches until no fundable invoice remains, with a guard against endless looping. The
   * limit is the unfunded count at the start plus 1000: with 50 unfunded invoices the limit is
   * 1050, and the RuntimeException is thrown at the start of the next pass once more than 1050
   * have been processed.
   */
  def fundAllInvoices() {
    var finished = false
    // COUNT(*) yields exactly one row, so head is safe to take.
    val unfundedInvoicesCount = Querulous.select(query="SELECT COUNT(*) FROM invoices WHERE funded_at IS NULL"){
      row =>
       row.getLong(1)
    }.head
    val maxInvoicesToFund = unfundedInvoicesCount + 1000  // headroom above the initial unfunded count
    var fundedInvoices = 0l
    while( ! finished ) {
      if (fundedInvoices > maxInvoicesToFund)
        throw new RuntimeException("More invoices are being funded than there were unfunded invoices!")
      // Each pass queries again; invoices handled here get funded_at and so leave the result.
      val invoiceIds = findAllFundableInvoices(batchMaxEntries)
      if( invoiceIds.isEmpty ) {
        finished = true
      } else {
        fundInvoices(invoiceIds)
        fundedInvoices += invoiceIds.size
        finished = false
      }
    }
  }

  /**
   * t1 counts each unfunded invoice's requests that are funded or completed, and t2 counts all of
   * its requests; equal counts mean every request is done. For example, 2 funded and 1 ready gives
   * 2 against 3, so the invoice is excluded. An invoice with no fund requests appears in neither
   * subquery and is never returned.
   */
  protected def findAllFundableInvoices(batchSize:Int) = {
    val query = """
        |SELECT t1.invoice_id FROM
        |(
        |  select count(*) as count, invoice_id
        |  from fund_requests fr, invoices i
        |  WHERE i.funded_at IS NULL AND i.id=fr.invoice_id AND fr.state in (?)
        |  GROUP BY i.id
        |) AS t1, -- # of funded and completed FRs for invoices that are not yet fully funded
        |(
        |  SELECT count(*) AS count, invoice_id
        |  FROM fund_requests fr, invoices i
        |  WHERE i.funded_at IS NULL and i.id=fr.invoice_id
        |  GROUP BY i.id
        |) AS t2  -- # FRs for invoices that are not yet fully funded
        |WHERE t1.invoice_id=t2.invoice_id
        |AND t1.count=t2.count  -- when the # of FRs match for all and only completed/funded, then all are funded/completed
        |LIMIT ?
      """.stripMargin
    val completedFundRequestStates = List(FundRequestState.funded.toString,
                                          FundRequestState.completed.toString)
    Querulous.select(query, completedFundRequestStates, batchSize){ _.getString(1)}.toList
  }

  /**
   * Checks each invoice again, row by row. A row in any other state puts its invoice in
   * unfundedInvoiceIds; a funded or completed row adds its invoice to fundedInvoiceIds unless that
   * invoice is already in the unfunded set.
   */
  private def fundInvoices(invoiceIds:List[String]) {
    val unfundedInvoiceIds = new java.util.HashSet[String]()
    val fundedInvoiceIds = new java.util.HashSet[String]()
    Querulous.select("select invoice_id, state from fund_requests where invoice_id in ( ? )", invoiceIds) {
      row =>
        val invoiceId = row.getString(1)
        val state = row.getString(2)
        if( state != FundRequestState.funded.toString && state != FundRequestState.completed.toString) {
          unfundedInvoiceIds.add(invoiceId)
        } else if( unfundedInvoiceIds.contains(invoiceId)) {
          // do nothing
        } else {
          fundedInvoiceIds.add(invoiceId)
        }
    }

    // State changes are recorded from both processing and pending to funded. Setting funded_at
    // then takes these invoices out of findAllFundableInvoices, and their funded requests become
    // completed while already completed ones stay untouched.
    if( ! fundedInvoiceIds.isEmpty) {
       val now = TimeSource.newTimestampGMT
       // The Java set becomes a Scala List through the JavaConversions implicits.
       val ids:List[String] = fundedInvoiceIds.toList
       info(() => "fundInvoices - marking invoices as funded: %s".format(fundedInvoiceIds.mkString(", ")))
       InvoiceStateManagement.recordStateChangeForIds(InvoiceState.processing, InvoiceState.funded, ids)
       InvoiceStateManagement.recordStateChangeForIds(InvoiceState.pending,    InvoiceState.funded, ids)
       Querulous.execute("update invoices set funded_at = ? where id in ( ? )", now, ids)

       debug(() => "fundInvoices - setting FundRequest.state = completed for fund requests associated with invoices: %s".format(ids.mkString(", ")))
       Querulous.execute("update fund_requests set state = ?, lock_version = lock_version + 1, updated_at = ? where invoice_id in ( ? ) and state = ?",
                         FundRequestState.completed.toString, now, ids, FundRequestState.funded.toString)
    }
  }

  /**
   * Moves every funded CashDepositOrder invoice, matched by the class's simple name in the type
   * column, to completed; the logged count is the size of what recordStateChangeForIds returns.
   */
  def markCashDepositOrdersAsCompleted() {
    val invoiceType = classOf[CashDepositOrder]
    val selectQuery = "SELECT id FROM invoices WHERE type = ? AND state = ?"
    val invoiceIds = Querulous.select(selectQuery,
                                      invoiceType.getSimpleName, InvoiceState.funded.toString) { _.getString(1) }

    val count = InvoiceStateManagement.recordStateChangeForIds(InvoiceState.funded, InvoiceState.completed, invoiceIds).size
    info(() => "markCashDepositOrdersAsCompleted - set Invoice.state to completed for %d CashDepositOrders".format(count))
    logStringsUpToMaxSize("markCashDepositOrdersAsCompleted - set Invoice.state to completed for these CashDepositOrders:",
                          invoiceIds)
  }

  def completeACHedWithdrawOrders() {
    // Selects the ids of withdrawal batches in successfully_sent. For each batch it completes the
    // AchWithdrawal requests of processing CashWithdrawalOrder invoices, moves those invoices to
    // completed, and then completes the batch.
    val query = com.meltatia.model.job.AchWithdrawalBatch.criteria()
    .add(Restrictions.eq("state", FundingBatchState.successfully_sent))
    .setProjection(Projections.id)

    val uncastBatchIds = asScalaBuffer(query.list())
    val batchIds = uncastBatchIds.toList.asInstanceOf[List[String]]

    var batchesUpdated = 0
    var invoicesUpdated = 0
    var fundRequestsUpdated = 0
    var transactionsUpdated = 0
    batchIds.foreach { batchId =>
      // get throws if the batch can no longer be found, which stops the remaining batches.
      val batch = AchWithdrawalBatch.find(batchId).get

      val selectQuery = "SELECT i.id invoice_id, fr.id fund_request_id " +
                        "FROM invoices i, fund_requests fr " +
                        "WHERE i.state = ? " +
                        "AND i.type = ? " +
                        "AND fr.invoice_id = i.id " +
                        "AND fr.sub_type = ? " +
                        "AND fr.simple_funding_batch_id = ? "

      val invoiceAndFundRequestIds = Querulous.select(selectQuery,
                                                      InvoiceState.processing.toString,
                                                      "CashWithdrawalOrder",
                                                      "AchWithdrawal",
                                                      batchId) { row => (row.getString(1), row.getString(2)) }
      .toList

      // One invoice can have several requests in a batch, so invoice ids are deduplicated; request
      // ids are not.
      val invoiceIds = invoiceAndFundRequestIds.map(_._1).distinct
      val fundRequestIds = invoiceAndFundRequestIds.map(_._2)

      val (updatedFRs, updatedTXs) = {
        if (fundRequestIds.size > 0)
          fundFundRequestsById(fundRequestIds, FundRequestState.completed)
        else
          (0,0)
      }

      val updatedInvoices = {
        if (invoiceIds.size > 0)
          InvoiceStateManagement.recordStateChangeForIds(InvoiceState.processing, InvoiceState.completed, invoiceIds).size
        else
          0
      }

      fundRequestsUpdated += updatedFRs
      transactionsUpdated += updatedTXs
      invoicesUpdated    += updatedInvoices

      // Set even when no rows matched, so the batch leaves successfully_sent and is not selected
      // again.
      batch.state = FundingBatchState.completed
      batch.save

      batchesUpdated += 1
    }

    debug(() => "Updated %d fund requests and %d transactions.".format(fundRequestsUpdated, transactionsUpdated))
    info(() => "Completed %d AchWithdrawalBatches and %d CashWithdraw invoices.".format(batchesUpdated, invoicesUpdated))
  }

  /**
   * The body is empty, so calling it changes nothing.
   */
  def handleAchRejections(): Unit = {

  }
}

/**
 * A singleton that gives callers a ready instance of the trait's behaviour.
 */
object FundingService extends FundingService
