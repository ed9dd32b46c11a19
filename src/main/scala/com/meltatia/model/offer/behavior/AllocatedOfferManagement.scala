/*
 * Adds IPO lifecycle behavior to a wrapped AllocatedOffer. A state machine over IpoOfferState
 * guards the moves from signup, through pricing and the confirmation window, to allocation,
 * settlement or cancellation. The pricing methods persist IpoPrice and IpoPricingDate records and
 * push event details to BaldurController. Allocation runs as a chain of synchronous queue
 * processes: discard withdrawn or unfunded reservations, calculate allocations, then run share
 * allocation for the resulting group. The remaining methods count IpoReservationOrder invoices
 * with SQL, filtered by state, by dollar amount or by the date of a state change, and all of them
 * read and write through the abstract `offer`.
 */
package com.meltatia.model.offer.behavior

import com.meltatia.baldur.events.{ BaldurController, IpoEventDetails }
import com.meltatia.job.allocation.message.{ TradeInfoCreatorMessage, SplitAllocationResultsMessage, HandleIpoOptOutResultsMessage }
import com.meltatia.job.{ CancellationProcessManager, AllocationProcessManager }
import com.meltatia.model.enums._
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.ipo._
import com.meltatia.model.offer.{ AllocatedOffer, Offer }
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.queue.QProcess
import com.meltatia.queue.camel.consumer.allocation.SplitAllocationEndPoint
import com.meltatia.queue.camel.consumer.allocation.ipo.{ FinalIpoAllocationStepEndPoint, IpoDiscardFrozenUsersEndPoint }
import com.meltatia.queue.message.MDMessage
import com.meltatia.util._
import com.meltatia.util.logging.Logging
import java.util.ArrayList
import org.hibernate.criterion.Restrictions
import org.joda.time.DateTime
import collection.JavaConversions._

trait AllocatedOfferManagement extends Formatting with Logging with StateMachine[IpoOfferState] with DateCalculating {
  /* A management object wraps an offer and adds domain-specific behavior */
  def offer: AllocatedOffer

  /**
   * StateMachine hooks: the current state is read from and written to the wrapped offer itself, so
   * the state persists with whatever the offer saves.
   */
  protected def stateMachineTarget = offer

  protected def getState = offer.state

  protected def setState(state: IpoOfferState) = offer.setState(state)

  /**
   * Each key is a target state, and its list holds the states it may be entered from. For example,
   * windowOpen is reachable only from priceSet, and canceled only from start, signupOpen or
   * signupClosed.
   */
  protected def validStateTransitions = Map(
    IpoOfferState.signupOpen -> (IpoOfferState.start :: IpoOfferState.signupClosed :: Nil),
    IpoOfferState.signupClosed -> List(IpoOfferState.signupOpen),
    IpoOfferState.priceSet -> List(IpoOfferState.signupClosed),
    IpoOfferState.windowOpen -> List(IpoOfferState.priceSet),
    IpoOfferState.windowClosed -> List(IpoOfferState.windowOpen),
    IpoOfferState.sharesAllocated -> List(IpoOfferState.windowClosed),
    IpoOfferState.sharesSettled -> List(IpoOfferState.sharesAllocated),
    IpoOfferState.canceled -> List(IpoOfferState.start, IpoOfferState.signupOpen, IpoOfferState.signupClosed))

  def openSignup(): Unit = stateTransition(IpoOfferState.signupOpen) {
    info("Opening signup for offer %s" format (offer.id))
  }

  def closeSignup(): Unit = stateTransition(IpoOfferState.signupClosed) {
    info("Closing signup for offer %s" format (offer.id))
  }

  /**
   * Passes validateTransition = false to stateTransition, unlike the other transitions. The body
   * saves the IpoPrice, adds the price as an organization quote, raises the price-set alert and
   * returns the saved record.
   */
  def createIpoPrice(price: Price, ipoPricingDate: IpoPricingDate, marketClosePrice: Option[Price] = None): IpoPrice = stateTransition(IpoOfferState.priceSet, validateTransition = false) {
    val ipoPrice = new IpoPrice()
    ipoPrice.ipoPricingDate = ipoPricingDate
    ipoPrice.organization = offer.organization
    ipoPrice.price = Option[Price](price)
    ipoPrice.submittedBy = "unknown"
    ipoPrice.offer = offer
    ipoPrice.marketClosePrice = marketClosePrice
    ipoPrice.save()
    offer.organization.addQuote(price)
    offer.createPriceSetAlert()
    ipoPrice
  }

  /**
   * Looks the price up by organization and takes the first match, whereas scheduleOpenWindow uses
   * IpoPrice.findForOffer.
   */
  def getIpoPrice: Option[IpoPrice] = IpoPrice.findByProperty("organization" -> offer.organization).headOption

  def pricingDate: Option[IpoPricingDate] = IpoPricingDate.findOfferPricingDate(offer.id)

  def getPricingDateOrFail: IpoPricingDate = pricingDate.getOrElse(throw new RuntimeException("No IpoPricingdate found for offerId=%s" format (offer.id)))

  def setPricingDate(estimatedStart: Option[DateTime] = None, priceRangeLow: Option[Price] = None,
    priceRangeHigh: Option[Price] = None): IpoPricingDate = {

    // Reuses the offer's existing pricing date; otherwise builds a new one at version 1, which is
    // not persisted until the save below.
    val ipoPricingDate = IpoPricingDate.findOfferPricingDate(offer.id).getOrElse {
      val pd = new IpoPricingDate
      //prepopulate ipoPricingDate with offer info
      pd.setOffer(offer)
      pd.setOfferType("ipo")
      pd.setOrganization(offer.getOrganization)
      pd.setVersion(Some(1L))
      pd
    }
    ipoPricingDate.update(estimatedStart = estimatedStart,
      priceRangeLow = priceRangeLow,
      priceRangeHigh = priceRangeHigh)

    // The check runs after update. If the record still has no pricing date, nothing is saved and
    // Baldur is not touched.
    if (ipoPricingDate.pricingDate == null) {
      throw new RuntimeException("Cannot create a PricingDate record without an estimated pricing date")
    }

    ipoPricingDate.save()

    // Register an event with baldur if none exists yet
    if (BaldurController.getEvent(offer.id).isEmpty) {
      BaldurController.addIpoEvent(offer.organization.name, offer.id, None)
    }

    // The range string is built only when both bounds are given, as the low and high currency
    // strings joined by " - "; with either bound missing it is None.
    val priceRangeString = if (priceRangeLow.isDefined && priceRangeHigh.isDefined) {
      Some(priceRangeLow.get.toCurrencyString + " - " + priceRangeHigh.get.toCurrencyString)
    } else None

    // Fields whose inputs were None stay None, so callers can update only part of the Baldur
    // event.
    val ipoDetails = new IpoEventDetails(
      est_open = estimatedStart.map(_.toString),
      est_open_epoch = estimatedStart.map(_.getMillis),
      price_range = priceRangeString,
      price_range_low = priceRangeLow.map(_.toCurrencyString),
      price_range_high = priceRangeHigh.map(_.toCurrencyString),
      company_name = Some(offer.organization.name),
      pageset_uuid = Some(offer.organization.pageSet.uuid))

    BaldurController.updateIpoEvent(offer.id, ipoDetails)

    offer.createPricingDateSetAlert()
    // End baldur alert generation

    ipoPricingDate
  }

  /* Open the window by providing a confirmed price time */
  def scheduleOpenWindow(
    mustConfirm: Boolean,
    stamp: String,
    start: DateTime = TimeSource.newDateTime,
    end: DateTime = TimeSource.newDateTime.plusMinutes(offer.confirmWindowDurationMinutes.getOrElse(0L).toInt),
    settleAt: DateTime = TimeSource.newDateTime.plusBankDays(3).withHourOfDay(0).withMinuteOfHour(0)
      .withSecondOfMinute(0).withMillisOfSecond(0)) {
    // set the pricing date object fields
    val pricingDate = IpoPricingDate.findOfferPricingDate(offer.id).getOrElse(throw new RuntimeException("Cannot open window: estimated pricing date not found"))
    // Both a pricing date and an IpoPrice must exist, or this throws before anything is saved. By
    // default, end is now plus confirmWindowDurationMinutes (0 when unset), and settleAt is three
    // bank days ahead, truncated to midnight. No state change happens here; openWindow does that.
    val ipoPrice = IpoPrice.findForOffer(offer).getOrElse(throw new RuntimeException("Cannot open window: ipo price not found"))

    // settleAt is saved on the offer before the pricing date is updated, so a later failure leaves
    // the offer change in place.
    offer.settleAt = settleAt
    offer.save()

    pricingDate.update(start = Some(start), end = Some(end), mustConfirm = Some(mustConfirm),
      stamp = Some(stamp))
    // set baldur state
    val price = ipoPrice.getPrice.get
    // A missing market close price is reported to Baldur as zero, formatted as "0.00".
    val marketPrice = ipoPrice.marketClosePrice.getOrElse(new Price(0))
    // Both bounds are inclusive: with a range of 10 to 12, a price of 12 is in range and 12.01 is
    // not.
    val priceInRange = price >= pricingDate.priceRangeLow && price <= pricingDate.priceRangeHigh
    // "%3.2f" always yields two decimals, e.g. a price of 15.5 becomes "15.50".
    val ipoDetails = new IpoEventDetails(price = Some(price.toBigDecimal.formatted("%3.2f")), price_in_range = Some(priceInRange),
      must_confirm = Some(mustConfirm), market_price = Some(marketPrice.toBigDecimal.formatted("%3.2f")),
      pageset_uuid = Some(offer.organization.pageSet.uuid))
    BaldurController.openIpoEvent(offer.id, start, end, stamp, Some(ipoDetails))
  }

  def openWindow(): Unit = stateTransition(IpoOfferState.windowOpen) {
    info("Opening window for offer: %s" format (offer.id))
  }

  /* Close the window */
  def closeWindow(): Unit = stateTransition(IpoOfferState.windowClosed) {
    // The passive reconfirm alert goes out only when the window does not require confirmation;
    // active reconfirm alerts are raised either way. getPricingDateOrFail throws when no pricing
    // date exists.
    if (!offer.getPricingDateOrFail.mustConfirm) offer.createPassiveReconfirmAlert()
    offer.createActiveReconfirmAlerts()
    info("Closing window for offer: %s" format (offer.id))
  }

  /* Update the total shares being allocated */
  def updateSharesAvailable(shares: Long): Unit = {
    // Shares are frozen once the state reaches priceSet. Zero is accepted and negative values are
    // rejected.
    if (getState.atOrAfter(IpoOfferState.priceSet)) {
      throw new RuntimeException("Can't change the shares available after the price is set.")
    }
    if (shares >= 0L) {
      offer.sharesAvailable = shares
      offer.save()
    } else {
      throw new RuntimeException("Can't change the shares to a negative amount.")
    }
  }

  def cancelOffer(): Unit = {
    // Runs in its own transaction. The organization's cancellation process starts first, then the
    // Baldur cancellation and the cancellation alert run in a read-write transaction.
    stateTransition(IpoOfferState.canceled, startTx = true) {
      CancellationProcessManager.startOfferCancellation(offer.organization.id)

      Hibernate.txReadWrite {
        BaldurController.cancelEvent(offer.id)
        offer.createOfferCancelledAlert
      }
    }
  }

  /**
   * Runs the three allocation steps in order. The discard step must return a
   * HandleIpoOptOutResultsMessage, and the calculation must return a SplitAllocationResultsMessage
   * whose groupId drives the final step. A missing message at either step throws with a
   * step-specific error, and the final step's messages are returned.
   */
  def allocateShares(): ArrayList[MDMessage] = {
    val rejectMessage = rejectUnfundedAndWithdrawnReservations().toList
    rejectMessage.find(message => message match {
      case message: HandleIpoOptOutResultsMessage => true
      case _ => false
    }) match {
      case Some(rejectMessage) => {

        val messages = calculateAllocations().toList
        messages.find(message => message match {
          case message: SplitAllocationResultsMessage => true
          case _ => false
        }) match {
          case Some(splitAllocationResultsMessage) =>
            processAllocationsForTesting(splitAllocationResultsMessage.asInstanceOf[SplitAllocationResultsMessage].groupId)
          case None => throw new RuntimeException("Unable to allocate.  The calculation didn't produce allocations.")
        }
      }
      case None => throw new RuntimeException("Allocation failed on discard step.")
    }
  }

  def rejectUnfundedAndWithdrawnReservations(): ArrayList[MDMessage] = {
    val result = new ArrayList[MDMessage]
    // Reloads the offer to read its organization id. The .get throws if the offer no longer
    // exists.
    val organizationId = Hibernate.txReadOnly(Offer.find(offer.id).get.organization.id)
    // Blocks until the handle_withdrawals process answers. With no JSON the list comes back empty,
    // which allocateShares reports as a discard-step failure.
    val json = AllocationProcessManager.synchronousStartIpoAllocation(QProcessType.handle_withdrawals, organizationId)
    val messageResolver = new IpoDiscardFrozenUsersEndPoint
    if (json.isDefined) {
      result.add(messageResolver.unmarshallResponse(json.get))
    }

    result
  }

  def calculateAllocations(): ArrayList[MDMessage] = {
    val result = new ArrayList[MDMessage]
    val organizationId = Hibernate.txReadOnly(Offer.find(offer.id).get.organization.id)
    // Same pattern as the discard step, but runs allocation_calculation and unmarshals the reply
    // with SplitAllocationEndPoint.
    val json = AllocationProcessManager.synchronousStartIpoAllocation(QProcessType.allocation_calculation, organizationId)
    val messageResolver = new SplitAllocationEndPoint
    if (json.isDefined) {
      result.add(messageResolver.unmarshallResponse(json.get))
    }
    result
  }

  /* Start the share allocation process for the given allocation group; the offer must be in the window closed state. */
  def startAllocationProcess(allocationGroupId: String): QProcess = {
    val organizationId = Hibernate.txReadOnly(Offer.find(offer.id).get.organization.id)

    // Checks offer.state directly instead of going through the state machine, and accepts only
    // windowClosed.
    val startIpoAllocationProcess = offer.state match {
      case IpoOfferState.windowClosed =>
        val allocations = Hibernate.txReadOnly(IpoSharesAllocation.ipoAllocations(allocationGroupId))
        val msg = new TradeInfoCreatorMessage(allocations, Some(organizationId))
        val processOption = AllocationProcessManager.startIpoAllocation(QProcessType.share_allocation, organizationId, msg.toJson)

        // Returns null, not an Option, when no process was started, and
        // processAllocationsForTesting passes that result straight to waitForProcess.
        if (!processOption.isEmpty) processOption.get
        else null
      case _ => throw new RuntimeException(
        "Offer (group id %s) is not in the window closed state, cannot do allocations." format allocationGroupId)
    }
    startIpoAllocationProcess
  }

  def finishAllocationProcess(groupId: String): Unit = {
    // The empty body means the transition alone is the work. By the map, sharesAllocated can only
    // be entered from windowClosed.
    stateTransition(IpoOfferState.sharesAllocated, startTx = true) {}
    info("The IPO allocation process (group id %s) has now finished and been transititioned to 'sharesAllocated' " format groupId)
  }

  def processAllocationsForTesting(allocationGroupId: String): ArrayList[MDMessage] = {
    val process = startAllocationProcess(allocationGroupId)
    // Blocks until the share_allocation process finishes. The list stays empty when the process
    // returns no JSON.
    val json = AllocationProcessManager.waitForProcess(process)

    val messageResolver = new FinalIpoAllocationStepEndPoint
    val result = new ArrayList[MDMessage]
    if (json.isDefined) {
      result.add(messageResolver.unmarshallResponse(json.get))
    }
    result
  }

  def allocatableInvoiceStates: List[InvoiceState] =
    // Pending invoices count as allocatable only when the offer allows unfunded invoices; funded
    // ones always do.
    if (offer.allowUnfundedInvoices) List(InvoiceState.pending, InvoiceState.funded)
    else List(InvoiceState.funded)

  def reservationAmounts: List[Money] =
    // Ordered minimum, median, maximum. Throws if any of the three amounts is unset.
    List(offer.minimumDollarAmount, offer.medianDollarAmount, offer.maximumDollarAmount).map(_.get)

  def countIpoReservationOrders(): Int = {
    val sql = "select count(*) from invoices where type=? and offer_id=? "
    // count(*) always yields exactly one row, so headOption.get is safe to call here.
    Querulous.select(sql, "IpoReservationOrder", offer.id)(row => row.getInt(1)).headOption.get
  }

  def countIpoReservationOrders(state: InvoiceState): Int = countIpoReservationOrders(List(state))

  def countIpoReservationOrders(states: List[InvoiceState]): Int = {
    val sql = "select count(*) from invoices where type=? and offer_id=? and state in (?)"
    Querulous.select(sql, "IpoReservationOrder", offer.id, states.map(_.toString))(row => row.getInt(1)).headOption.get
  }

  /* Return a map of dollar amounts and their respective counts of IpoReservationOrders in the given states.
              The map, by default, always contains the minimum / median / maximum amounts, even if the
              associated reservation counts are zero.
             */
  def countIpoReservationOrdersByAmount(state: InvoiceState = InvoiceState.funded): Map[Money, Int] =
    // Wraps the single state in a list for the list-based overload.
    countIpoReservationOrdersByAmount(List(state))

  def countIpoReservationOrdersByAmount(states: List[InvoiceState]): Map[Money, Int] = {

    val sql = "SELECT total_dollar_amount,count(*) FROM invoices WHERE type=? AND offer_id=? AND state IN (?) GROUP BY total_dollar_amount"

    val reservations = Querulous
      .select(
        sql,
        "IpoReservationOrder", offer.id, states.map(_.toString))(
        row => (row.getBigDecimal(1), row.getInt(2)))
      .map(e => (new Money(e._1), e._2))
      .toMap

    // Only the three reservation amounts become keys. Counts for other amounts are dropped, and
    // amounts with no rows get 0. For example, five funded reservations at the minimum plus two at
    // some other amount yield {min → 5, median → 0, max → 0}. If two of the three amounts are
    // equal, they collapse into one key.
    reservationAmounts.map(amount => (amount, reservations.get(amount).getOrElse(0))).toMap
  }

  def countIpoReservationOrdersByDate(start: DateTime, end: DateTime, state: InvoiceState = InvoiceState.withdrawn): Int = {

    // Counts state-change rows, not distinct invoices, within the inclusive window. An invoice
    // that entered the state twice in the window counts twice. The WHERE filter on isc.state drops
    // invoices with no matching change despite the LEFT JOIN.
    val userWithdrawnSql =
      "SELECT count(*) FROM invoices i LEFT JOIN invoice_state_changes isc ON i.id=isc.invoice_id " +
        "WHERE i.type=? AND i.offer_id=? AND isc.state=? AND isc.created_at>=? AND isc.created_at<=?"

    Querulous
      .select(
        userWithdrawnSql,
        "IpoReservationOrder",
        offer.id,
        state.toString,
        start.toDateTimeStringForSQL,
        end.toDateTimeStringForSQL)(
        row => row.getInt(1))
      .headOption.get
  }
  /**
   * True when any share_allocation process for the offer's organization is neither finished nor
   * dropped. The check is keyed by organization, not by the offer id.
   */
  def isAllocationProcessRunning: Boolean = {
    val processList = QProcess.criteria().add(Restrictions.eq("organization.id", offer.organization.id))
      .add(Restrictions.eq("processType", QProcessType.share_allocation))
      .add(Restrictions.not(Restrictions.in("state", List(QProcessState.finished, QProcessState.dropped).toArray[AnyRef]))).list()
    return !processList.isEmpty
  }
}
