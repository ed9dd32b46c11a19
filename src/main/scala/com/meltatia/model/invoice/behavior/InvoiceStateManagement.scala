/*
 * Enforces a per-order-type state machine for invoices and records each transition as an
 * InvoiceStateChange history row. The trait works on the abstract `invoice` supplied by its mixer:
 * advanceStateTo checks the requested state against legalStateChanges, then saves the invoice and
 * writes a history row, and the reject methods build on that. The companion object moves many
 * invoices at once through raw SQL instead. It selects the ids in the expected state, updates
 * them, reselects to learn which actually moved, and inserts one history row per moved id. The
 * bulk path never consults legalStateChanges.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.action.RubySimulation
import com.meltatia.model.ach.behavior.RejectionInfo
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.invoice.AdjustmentOrder
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.invoice.CashDepositOrder
import com.meltatia.model.invoice.CashWithdrawalOrder
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.invoice.IpoReservationOrder
import com.meltatia.model.invoice.SellOrder
import com.meltatia.model.olap.InvoiceStateChange
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.IdFactory
import com.meltatia.util.TimeSource
import com.meltatia.util.logging.Logging
import scala.collection.JavaConversions._

trait InvoiceStateManagement extends Logging with IdFactory {
  /**
   * Every instance method reads and mutates this one invoice, so the mixer decides which record is
   * changed and saved.
   */
  protected def invoice: Invoice

  /**
   * Keyed by the order class, which is compared with invoice.entityType, then by the current
   * state. A state that is not a key is terminal for that type: a SellOrder in completed has no
   * entry, so any move out of it throws.
   */
  val legalStateChanges: Map[Class[_], Map[InvoiceState, List[InvoiceState]]] =
    Map(
        classOf[IpoReservationOrder] -> Map(
            InvoiceState.initial -> List(InvoiceState.unverified, InvoiceState.pending, InvoiceState.canceled),
            InvoiceState.unverified -> List(InvoiceState.pending, InvoiceState.withdrawn, InvoiceState.discarded, InvoiceState.canceled),
            InvoiceState.prefill -> List(InvoiceState.pending, InvoiceState.withdrawn, InvoiceState.discarded, InvoiceState.canceled),
            InvoiceState.pending -> List(InvoiceState.withdrawn, InvoiceState.discarded, InvoiceState.rejected, InvoiceState.funded, InvoiceState.canceled, InvoiceState.released_unpaid),
            InvoiceState.funded -> List(InvoiceState.withdrawn, InvoiceState.failed_to_confirm, InvoiceState.rejected, InvoiceState.canceled, InvoiceState.released, InvoiceState.discarded)
            ),
        classOf[BuyOrder] -> Map(
            InvoiceState.initial -> List(InvoiceState.unverified, InvoiceState.pending, InvoiceState.funded),
            InvoiceState.unverified -> List(InvoiceState.pending),
            InvoiceState.pending -> List(InvoiceState.processing, InvoiceState.funded, InvoiceState.rejected),
            InvoiceState.processing->  List(InvoiceState.funded, InvoiceState.rejected),
            InvoiceState.funded -> List(InvoiceState.holding, InvoiceState.processing, InvoiceState.executing),
            InvoiceState.executing -> List(InvoiceState.holding),
            InvoiceState.holding -> List(InvoiceState.completed),
            InvoiceState.completed -> List(InvoiceState.rejected)
            ),
        classOf[SellOrder] -> Map(
            InvoiceState.initial -> List(InvoiceState.pending),
            InvoiceState.pending -> List(InvoiceState.executing),
            InvoiceState.executing -> List(InvoiceState.executed),
            InvoiceState.executed-> List(InvoiceState.payment_pending),
            InvoiceState.payment_pending-> List(InvoiceState.completed)
            ),
        classOf[CashDepositOrder] -> Map(
            InvoiceState.initial -> List(InvoiceState.unverified, InvoiceState.pending),
            InvoiceState.unverified -> List(InvoiceState.pending, InvoiceState.withdrawn, InvoiceState.discarded),
            InvoiceState.prefill -> List(InvoiceState.discarded, InvoiceState.withdrawn, InvoiceState.pending),
            InvoiceState.pending -> List(InvoiceState.withdrawn, InvoiceState.discarded, InvoiceState.processing),
            InvoiceState.processing -> List(InvoiceState.funded, InvoiceState.rejected),
            InvoiceState.funded -> List(InvoiceState.completed),
            InvoiceState.completed -> List(InvoiceState.rejected)
            ),
        classOf[CashWithdrawalOrder] -> Map(
            InvoiceState.initial-> List(InvoiceState.pending),
            InvoiceState.pending-> List(InvoiceState.processing, InvoiceState.rejected),
            InvoiceState.processing-> List(InvoiceState.completed),
            InvoiceState.completed-> List(InvoiceState.rejected)
            ),
            classOf[AdjustmentOrder] -> Map(
            InvoiceState.initial-> List(InvoiceState.pending),
            InvoiceState.pending-> List(InvoiceState.unpaid, InvoiceState.completed),
            InvoiceState.unpaid -> List(InvoiceState.payment_pending, InvoiceState.completed),
            InvoiceState.payment_pending-> List(InvoiceState.completed)
            )
        )

    // A same-state request only logs a warning and returns, so the caller still saves and records
    // a duplicate history row. Every other failure throws a RuntimeException: an unknown type, a
    // current state with no rules, or a target outside the allowed list. For example, a
    // CashWithdrawalOrder going from pending to completed throws and lists processing and rejected
    // as the valid states.
    protected def verifyLegalStateChange(newState:InvoiceState): Unit = {
        val entityType = invoice.entityType
        // This check runs before the type lookup, so a same-state request succeeds even for a
        // class with no rules in the table.
        if(invoice.state == newState){
            val gripe = "WARNING!  Strange state transition for %s: attmped to change %s to itself" format (entityType.getCanonicalName, invoice.state)
            warn(gripe)
        }else if (!legalStateChanges.contains(entityType)){
          throw new RuntimeException("ERROR!  No state transition rules defined for %s" format entityType.getCanonicalName)
        }else{
          val stateChanges = legalStateChanges(entityType)
          if (!stateChanges.contains(invoice.state)){
            val gripe = "ERROR!  Illegal state transition for %s: %s -> %s" format (entityType.getCanonicalName, invoice.state, newState)
            throw new RuntimeException(gripe)
          }
          val validStates = stateChanges(invoice.state)
          if (!validStates.contains(newState)){
            val gripe = "ERROR!  Illegal state transition for %s: %s -> %s.  Valid states: %s" format (
                entityType.getCanonicalName, invoice.state, newState, (validStates map {_.toString}).mkString(", "))
            throw new RuntimeException(gripe)
          }
        }
    }

    // The check runs before any mutation, so an illegal request throws with the invoice's state
    // unchanged. The history row copies the state just set and stamps the current time, and that
    // row is returned.
    def advanceStateTo(newState:InvoiceState):InvoiceStateChange = {
        verifyLegalStateChange(newState)
        invoice.state = newState       
        invoice.saveOrUpdate()

        val stateChange = new InvoiceStateChange
        stateChange.invoice = invoice
        stateChange.state = invoice.state
        stateChange.createdAt = TimeSource.newDateTime
        stateChange.save()
        stateChange
    }

  /**
   * Only advances the state; unlike reject, it sets neither rejectedAt nor failureReason.
   */
  @RubySimulation
  def rejectOld(rejectionState:InvoiceState):Unit = invoice.advanceStateTo(rejectionState)
  
  @RubySimulation
  def reject(rejectionState:InvoiceState, rejectionInfo: RejectionInfo):Unit = {
    // Advancing first means an illegal rejection state throws before the rejection fields are
    // touched. advanceStateTo has already saved the invoice once, so the save below persists
    // rejectedAt and failureReason.
    invoice.advanceStateTo(rejectionState)
    invoice.rejectedAt = TimeSource.newDateTime
    invoice.failureReason = rejectionInfo.responseCode
    invoice.save()
  }

  /**
   * True if any recorded change ever reached the state, whatever the order of changes and even if
   * the invoice later moved on; the Java collection is converted through JavaConversions.
   */
  def hasStateChange(state:InvoiceState): Boolean = {
    (invoice.getInvoiceStateChanges.toList filter {_.state == state}).size > 0
  }

}

object InvoiceStateManagement extends Logging {
  /**
   * issue a bulk update on the given invoice ids:
   * 1) update the state of the corresponding invoice records
   * 2) insert the corresponding state change records for the OLAP database.
   * invoiceIds which are NOT in the currentState are silently ignored.
   * returns the collection of invoice ids which were updated.
   */
  def recordStateChangeForIds(currentState:InvoiceState, newState:InvoiceState, invoiceIds:Seq[String]):Seq[String] = {
    // Empty input returns Nil without touching the database.
    if (invoiceIds.isEmpty) return Nil

    // only update invoices which are in the current state.
    val idsToUpdate = Querulous.select(
        "SELECT id FROM invoices WHERE id IN ( ? ) and state = ? ",
        invoiceIds, currentState.toString) { row => row.getString(1) }

    // No id is in currentState, so nothing is updated and nothing is logged to the history table.
    if (idsToUpdate.isEmpty) return Nil

    // One timestamp serves both updated_at and the created_at of every history row in this batch.
    val updateTime = TimeSource.newTimestampGMT

    debug("recordStateChangeForIds - changing invoices from %s to %s: %s" format (
      currentState, newState, idsToUpdate.mkString(", ")
    ))

    // issue the bulk invoice update.
    Querulous.execute(
        "UPDATE invoices SET state = ?, updated_at = ? WHERE id IN ( ? ) AND state = ? ",
        newState.toString, updateTime, idsToUpdate, currentState.toString)

    // which invoices were ACTUALLY updated?
    val invoiceSql = "SELECT id FROM invoices WHERE id IN ( ? ) AND state = ?"
    // The UPDATE repeats the state guard, so a row that left currentState after the first SELECT
    // is skipped. Rereading by newState reports only the ids that really ended up there.
    val invoiceIdsWithState = Querulous.select(
        invoiceSql,
        idsToUpdate, newState.toString) { row =>
          row.getString(1)
        }

    // The returned value is the empty result itself, and no history rows are inserted.
    if (invoiceIdsWithState.isEmpty) {
      debug("recordStateChangeForIds - no invoices were updated from currentState=%s to newState=%s" format (
          currentState, newState))
      return invoiceIdsWithState
    }

    // log the bulk invoice state change inserts in a single multi-row statement
    val queryStringBuilder = new StringBuilder

    // Only the first value group lacks a leading comma. For three ids, the SQL is this prefix,
    // then firstParamBlock, then paramBlock twice, bound with twelve parameters.
    val insertSql = "INSERT INTO invoice_state_changes (id, invoice_id, state, created_at) VALUES "
    val firstParamBlock = "( ?, ?, ?, ?) "
    val paramBlock = ", ( ?, ?, ?, ?)"
    // Sized from paramBlock for every id, which is a close upper estimate of the final SQL length.
    queryStringBuilder.ensureCapacity(insertSql.size + (paramBlock.size * invoiceIdsWithState.size))
    queryStringBuilder.append(insertSql)
    val params = new scala.collection.mutable.ListBuffer[Any]
    var count = 0

    // Parameters are appended in the column order id, invoice_id, state, created_at to line up
    // with each group's four placeholders, and each row gets a fresh generated id.
    for (id <- invoiceIdsWithState){
      params += IdFactory.generateId()
      params += id
      params += newState.toString
      params += updateTime

      count += 1
      // count is 1 only on the first id, which selects the comma-free group.
      if (count == 1)
        queryStringBuilder.append(firstParamBlock)
      else
        queryStringBuilder.append(paramBlock)
    }

    debug("recordStateChangeForIds - inserting %d state change records for newState=%s" format(count, newState))
    // All rows go in one statement; params:_* expands the buffer into the varargs call.
    Querulous.execute(queryStringBuilder.toString, params:_*)

    // This can be a subset of the input: ids not in currentState, or changed concurrently, are
    // left out.
    invoiceIdsWithState
  }

}
