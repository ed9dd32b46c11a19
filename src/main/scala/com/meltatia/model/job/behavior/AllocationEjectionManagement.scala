/*
 * Runs bulk state changes on one offer's IPO reservation orders: cancellation, active and passive
 * opt-outs, and discards. Each public entry point looks up the offer by organization id, then
 * passes loopUntilDoneWithTx a block that calls handleCleanupBatchWithFinder with one SQL finder
 * and one per-order action. Each finder returns at most CoreConfig.batchMaxEntries invoice ids.
 * The helper loads those orders through a Hibernate criteria query, applies the action to each
 * order, and returns how many ids the finder yielded. The discard and passive opt-out paths first
 * check the offer's state.
 */
package com.meltatia.model.job
package behavior

import com.meltatia.config.CoreConfig
import com.meltatia.model.enums.{InvoiceState, IpoOfferState}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.invoice.{IpoReservationOrder, Invoice}
import com.meltatia.model.ipo.IpoOptIn
import com.meltatia.model.offer.AllocatedOffer
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.user.User
import com.meltatia.util.logging.Logging
import com.meltatia.util.{Formatting, TimeSource, BatchHelper}

import org.hibernate.criterion.Restrictions.in;
import scala.collection.JavaConversions._

trait AllocationEjectionManagement extends BatchHelper with Logging with Formatting {

  /**
   * Cancels, batch by batch, the offer's reservation orders whose state is not canceled, and
   * returns whatever loopUntilDoneWithTx yields for those batches.
   */
  def handleOfferCancellation(orgId: String) : Int = {
    val offer = AllocatedOffer.findByOrganizationId(orgId)
    val totalCancelled = loopUntilDoneWithTx(CoreConfig.batchMaxEntries, {
      handleCleanupBatchWithFinder(findInvoiceIdsForCancellation(offer), { (invoice : IpoReservationOrder) =>
        invoice.cancel
      })
    })

    totalCancelled
  }

  def handleAllActiveIpoOptOuts(organizationId: String) : Int = {

    val offer = AllocatedOffer.findByOrganizationId(organizationId)

    // Selects the orders of users who recorded an opt-out for this offer and withdraws each one.
    val totalActiveOptOuts = loopUntilDoneWithTx(CoreConfig.batchMaxEntries, {
      handleCleanupBatchWithFinder(findInvoiceIdsForActiveOptOuts(offer), doActiveOptOut)
    })

    info("handleAllActiveIpoOptOuts: processed %d total active ipo opt-outs".format(totalActiveOptOuts));
    totalActiveOptOuts
  }

  def handleAllPassiveIpoOptOuts(organizationId: String) : Int = {

    val offer = AllocatedOffer.findByOrganizationId(organizationId)
    // Passive opt-outs run only when the offer is at or after windowClosed and its pricing date
    // says mustConfirm; otherwise no order is touched and 0 is returned.
    val doPassiveOptOuts = passiveOptOutProcessingRequired(organizationId, offer)

    val totalPassiveOptOuts = if(doPassiveOptOuts) {

      loopUntilDoneWithTx(CoreConfig.batchMaxEntries, {
        info("handleAllPassiveIpoOptOuts: starting passive opt-out processing")
        // A funded order whose user has no opt-in row for this offer gets passiveOptOut.
        handleCleanupBatchWithFinder(findInvoiceIdsForPassiveOptOuts(offer), doPassiveOptOut)
      })

    } else {
      info("handleAllPassiveIpoOptOuts: passive opt-out processing NOT required");
      0
    }

    info("handleAllPassiveIpoOptOuts: doPassiveOptOuts=%s, processed %d passive ipo opt-outs".format(doPassiveOptOuts.toString, totalPassiveOptOuts));
    totalPassiveOptOuts
  }

  def discardReservationsNotReadyForAllocation(organizationId: String) : Int = {

    val offer = AllocatedOffer.findByOrganizationId(organizationId)
    // If the offer allows unfunded invoices, NOT_VERIFIED_ALLOCATION_STATES is used; otherwise
    // UNFUNDED_AND_NOT_VERIFIED_ALLOCATION_STATES is used. The chosen list stays fixed for every
    // batch of this run.
    val discardStates = {
      if(offer.allowUnfundedInvoices){
        info("Offer(%s) allows unfunded invoices loosening discard parameters.".format(offer.id))
        IpoReservationOrder.NOT_VERIFIED_ALLOCATION_STATES
      }else{
        IpoReservationOrder.UNFUNDED_AND_NOT_VERIFIED_ALLOCATION_STATES
      }
    }
    val canDoCleanup = discardProcessingRequired(offer)

    // Before windowClosed this logs and throws a RuntimeException instead of returning 0, so
    // callers must be ready for the failure.
    if(canDoCleanup) {
      loopUntilDoneWithTx(CoreConfig.batchMaxEntries, {
        handleCleanupBatchWithFinder(findInvoiceIdsToDiscard(offer, discardStates), doDiscard)
      })

    } else {
      info("We cannot do discards for offer=%s".format(offer.id))
      throw new RuntimeException("We cannot do discards for offer=%s".format(offer.id))
    }
  }

  /**
   * Discards orders that are in a passive-discard-capable state and whose user is in one of
   * User.FROZEN_STATES. It uses the same state gate and exception as the method above.
   */
  def discardReservationsForFrozenUsers(organizationId: String) : Int = {

    val offer = AllocatedOffer.findByOrganizationId(organizationId)
    val canDoCleanup = discardProcessingRequired(offer)

    if(canDoCleanup) {
      loopUntilDoneWithTx(CoreConfig.batchMaxEntries, {
        handleCleanupBatchWithFinder(findInvoicesForFrozenUsers(offer), doDiscard)
      })

    } else {
      info("We cannot do discards for offer=%s".format(offer.id))
      throw new RuntimeException("We cannot do discards for offer=%s".format(offer.id))
    }
  }

  /**
   * invoiceIdFinder is by-name, so its query runs only at the assignment below, once per call. The
   * result counts ids found, not orders loaded or handled: a batch of 3 ids yields 3 even if the
   * criteria query returns fewer rows.
   */
  private def handleCleanupBatchWithFinder(invoiceIdFinder: => Array[AnyRef], handler: IpoReservationOrder => Unit) : Int = {

    val invoiceIdsToCleanUp = invoiceIdFinder

    // TODO: make this a cleaner scala construct, not inside be a no-op if statement
    if(invoiceIdsToCleanUp.nonEmpty) {
      // Loads the full entities with an id IN restriction so handlers act on Hibernate-managed
      // orders. This step is skipped for an empty batch.
      val orders = IpoReservationOrder.criteria().add(in("id", invoiceIdsToCleanUp)).list.asInstanceOf[java.util.List[IpoReservationOrder]]
      orders.toList foreach {
        order : IpoReservationOrder => handler(order)
      }
    }

    invoiceIdsToCleanUp.length
  }

  private def doActiveOptOut(order: IpoReservationOrder) { order.withdraw }

  private def doPassiveOptOut(order: IpoReservationOrder) { order.passiveOptOut }

  private def doDiscard(order: IpoReservationOrder) { order.discard }

  /**
   * Finds reservation orders in CAN_TRANSITION_TO_ACTIVE_WITHDRAWN_STATES whose user has an
   * IpoOptIn.OPT_OUT row for the offer. Values bind in placeholder order: offer id, the simple
   * class name for the type column, the state names, the offer id again for the subquery, the opt
   * value, then the limit.
   */
  private def findInvoiceIdsForActiveOptOuts[A <: Invoice] (offer: AllocatedOffer) (): Array[AnyRef] = {
    val sql = """
      SELECT id FROM invoices
      WHERE offer_id = ?
        AND type = ?
        AND state IN ( ? )
        AND user_id IN (
          SELECT user_id from ipo_opt_ins where offer_id = ? and opt = ?
        )
      LIMIT ?
                      """

    val invoiceType = classOf[IpoReservationOrder]
    Querulous.select(sql,
      offer.id,
      invoiceType.getSimpleName,
      IpoReservationOrder.CAN_TRANSITION_TO_ACTIVE_WITHDRAWN_STATES map (_.toString),
      offer.id,
      IpoOptIn.OPT_OUT,
      CoreConfig.batchMaxEntries
    )(row => row.getString(1)).toArray[AnyRef]
  }

  /**
   * Matches funded reservation orders whose user has no OPT_IN row for the offer, which includes
   * users with no opt-in row at all.
   */
  private def findInvoiceIdsForPassiveOptOuts(offer: AllocatedOffer) (): Array[AnyRef] = {
    val sql = """
      SELECT id FROM invoices
      WHERE offer_id = ?
        AND type = ?
        AND state = ?
        AND user_id NOT IN (
          SELECT user_id from ipo_opt_ins where offer_id = ? and opt = ?
        )
      LIMIT ?
                      """

    val invoiceType = classOf[IpoReservationOrder]
    Querulous.select(sql,
      offer.id,
      invoiceType.getSimpleName,
      InvoiceState.funded.toString,
      offer.id,
      IpoOptIn.OPT_IN,
      CoreConfig.batchMaxEntries
    )(row => row.getString(1)).toArray[AnyRef]
  }

  /**
   * discardStates is converted to strings and bound to the state IN placeholder. The limit is
   * batchMaxEntries.
   */
  private def findInvoiceIdsToDiscard(offer: AllocatedOffer, discardStates : List[InvoiceState]) (): Array[AnyRef] = {
    val sql = """
      SELECT id FROM invoices
      WHERE offer_id = ?
        AND type = ?
        AND state IN ( ? )
      LIMIT ?
                      """

    val invoiceType = classOf[IpoReservationOrder]
    Querulous.select(sql,
      offer.id,
      invoiceType.getSimpleName,
      discardStates map (_.toString),
      CoreConfig.batchMaxEntries
    )(row => row.getString(1)).toArray[AnyRef]
  }

  /**
   * Joins users so the user's state can filter results. The selected id is qualified as
   * invoices.id because both tables have an id column.
   */
  private def findInvoicesForFrozenUsers(offer: AllocatedOffer) (): Array[AnyRef] = {
    val sql = """
      SELECT invoices.id FROM invoices
      JOIN users on users.id = invoices.user_id
      WHERE invoices.offer_id = ?
        AND invoices.type = ?
        AND invoices.state IN ( ? )
        AND users.state IN ( ? )
      LIMIT ?
                      """

    val invoiceType = classOf[IpoReservationOrder]
    Querulous.select(sql,
      offer.id,
      invoiceType.getSimpleName,
      IpoReservationOrder.CAN_TRANSITION_TO_PASSIVE_DISCARD_STATES map (_.toString),
      User.FROZEN_STATES map (_.toString),
      CoreConfig.batchMaxEntries
    )(row => row.getString(1)).toArray[AnyRef]
  }

  /**
   * Unlike the other finders, this one has no second empty parameter list. It is still deferred
   * because the helper's parameter is by-name. The state != canceled test selects every other
   * state, including states set earlier by discard or opt-out.
   */
  private def findInvoiceIdsForCancellation(offer: AllocatedOffer) : Array[AnyRef] = {
    val sql = """
        SELECT id FROM invoices
        WHERE offer_id = ?
          AND type = ?
          AND state != ?
        LIMIT ?
      """

    val invoiceType = classOf[IpoReservationOrder].getSimpleName
    Querulous.select(sql,
      offer.id,
      invoiceType,
      InvoiceState.canceled.toString,
      CoreConfig.batchMaxEntries
    )(row => row.getString(1)).toArray[AnyRef]
  }

  /**
   * Returns true only when the offer is at or after windowClosed and the pricing date obtained
   * through offer2management says mustConfirm. The pricing-date lookup runs inside
   * Hibernate.txNestable.
   */
  def passiveOptOutProcessingRequired(organizationId: String, offer: AllocatedOffer): Boolean = {
    if (offer.state.atOrAfter(IpoOfferState.windowClosed)) {
      val result = Hibernate.txNestable { AllocatedOffer.offer2management(offer).getPricingDateOrFail.mustConfirm }
      debug("handleAllCurrentIpoOptOuts: passiveOptOutProcessingRequired: result=%s, now=%s".format(result.toString, TimeSource.newDateTime.toDateTimeString))
      result
    }
    else {
      false
    }
  }

  /**
   * Shared gate for both discard entry points: the offer state must be at or after windowClosed.
   */
  def discardProcessingRequired(offer: AllocatedOffer): Boolean = {
    offer.state.atOrAfter(IpoOfferState.windowClosed)
  }

}
