package com.meltatia.model.offer.behavior

import com.meltatia.model.offer.FollowOnOffer
import com.meltatia.model.offer.AllocatedOffer._
import com.meltatia.model.organization.Organization._
import com.meltatia.model.enums.IpoOfferState._
import org.joda.time.DateTime
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.enums._
import com.meltatia.util._
import com.meltatia.model.ipo.{IpoPrice, IpoPricingDate}
import com.meltatia.baldur.events.{IpoEventDetails, BaldurController}
import com.meltatia.util.logging.Logging

/**
 * Actions that can be performed on a FollowOnOffer
 *
 */
trait FollowOnOfferManagement extends Formatting with Logging with StateMachine[IpoOfferState] with DateCalculating {

  /** Offer under Management */
  def offer: FollowOnOffer

  /** State machine Target */
  protected def stateMachineTarget: FollowOnOffer = offer
  protected def getState: IpoOfferState = offer.state
  protected def setState(state: IpoOfferState)= offer.setState(state)

  /** Valid transitions for an IpoOffer */
  protected def validStateTransitions = Map(
    signupOpen -> List(start, signupClosed),
    signupClosed -> List(signupOpen),
    priceSet -> List(signupClosed),
    sharesAllocated -> List(priceSet),
    sharesSettled -> List(sharesAllocated)
  )

  /** When in start or signupClosed, move offer to signup open */
  def openSignup(): Unit = {
    stateTransition(signupOpen){
      info("Opening signup for offer %s".format(offer.id))
    }
  }

  /** When in signupOpen, move offer to signup closed */
  def closeSignup(): Unit = {
    stateTransition(signupClosed){
      info("Closing signup for offer %s".format(offer.id))
    }
  }

  /* sets the price and moves the offer to priceSet
     without validating the transition */
  def createFollowOnPrice(price: Price, followOnPricingDate: IpoPricingDate): IpoPrice= {
    // Validation is off, so this moves the offer to priceSet from any state, not only from
    // signupClosed.
    stateTransition(priceSet, validateTransition = false) {
      val ipoPricePrice = new IpoPrice()
      ipoPricePrice.ipoPricingDate = followOnPricingDate
      ipoPricePrice.organization = offer.organization
      ipoPricePrice.price = Option(price)
      ipoPricePrice.submittedBy = "unknown"
      ipoPricePrice.offer = offer
      ipoPricePrice.save()

      //add the new price to the quotes collection
      offer.organization.addQuote(price)
      offer.createPriceSetAlert()
      ipoPricePrice
    }
  }

  /** Creates or updates the pricing date of the offer and publishes the event details */
  def setPricingDate(estimatedStart:Option[DateTime] = None, priceRangeLow:Option[Price] = None, priceRangeHigh:Option[Price] = None): IpoPricingDate = {
    // An existing pricing date for this offer is reused and updated, so repeated calls never
    // create a second record. Only a new one starts at version 1.
    var ipoPricingDate=IpoPricingDate.findOfferPricingDate(offer.id).getOrElse{
      val ipd = new IpoPricingDate()
      ipd.setOffer(offer)
      ipd.setOfferType("followon")
      ipd.setOrganization(offer.getOrganization)
      ipd.setVersion(Some(1L))
      ipd
    }
    ipoPricingDate.update(estimatedStart=estimatedStart, priceRangeLow = priceRangeLow, priceRangeHigh = priceRangeHigh)
    // This runs after the update and before save, so a failure here persists nothing and publishes
    // no event.
    if(ipoPricingDate.pricingDate == null) {
      throw new RuntimeException("Cannot create a PricingDate record without an estimated pricing date")
    }

    ipoPricingDate.save()
    // The event is added only the first time. Later calls just update its details.
    if(BaldurController.getEvent(offer.id).isEmpty) {
      BaldurController.addIpoEvent(offer.organization.name, offer.id, None)
    }

    // The range is published only when both bounds are given. With only one bound, no range is
    // sent.
    val priceRange = if(priceRangeLow.isDefined && priceRangeHigh.isDefined) Some("%s - %s".format(priceRangeLow.get.toCurrencyString, priceRangeHigh.get.toCurrencyString)) else None
    val ipoDetails = new IpoEventDetails(estimatedStart.map(_.toString), estimatedStart.map(_.getMillis), priceRange)
    BaldurController.updateIpoEvent(offer.id, ipoDetails)
    offer.createPricingDateSetAlert()
    ipoPricingDate
  }

  def updateSharesAvailable(shares:Long): Unit = {
    // Zero shares are allowed. Only negative amounts and changes at or after priceSet are
    // rejected.
    if(getState.atOrAfter(IpoOfferState.priceSet)) {
      throw new RuntimeException("Can't change the shares available after the price is set.")
    }
    if(shares<0) {
      throw new RuntimeException("Can't change the shares to a negative amount.")

    }

    offer.sharesAvailable = shares
    offer.save()
  }

  def finishAllocationProcess(groupId: String) {

    // The block is empty because the only work is the state change itself, run in a new
    // transaction.
    stateTransition(sharesAllocated, startTx = true) {
    }
    info("The Follow On allocation process (group id %s) has now finished and been transititioned to 'sharesAllocated' ".format(groupId))
  }

  /** list of IPO reservation amounts */
  def reservationAmounts : List[Money] = {
    // This throws if any of the three amounts is unset.
    List(offer.minimumDollarAmount.get, offer.medianDollarAmount.get, offer.maximumDollarAmount.get)
  }

  /** Return the number of Ipo Reservation Orders for this offer */
  def countIpoReservationOrders(): Int = {
    val sql="select count(*) from invoices where type=? and offer_id=? "
    // count(*) always returns exactly one row, so the .get cannot fail on an empty result.
    Querulous.select(sql, "IpoReservationOrder", offer.id){ row => row.getInt(1)}.headOption.get
  }

  /** Return the number of Ipo Reservation Orders for this offer at this state*/
  def countIpoReservationOrders(state: InvoiceState): Int = {
    countIpoReservationOrders(List(state))
  }

  /** Return the number of Ipo Reservation Orders for this offer with any of these states*/
  def countIpoReservationOrders(states: List[InvoiceState]): Int = {
    val sql="select count(*) from invoices where type=? and offer_id=? and state in (?)"
    Querulous.select(sql, "IpoReservationOrder", offer.id, states.map{v => v.toString}){ row => row.getInt(1)}.headOption.get
  }

  /** Returns a map of Reservation amounts with counts of reservations at that amount.  Only reserations with the given state are included */
  def countIpoReservationOrdersByAmount(state: InvoiceState = InvoiceState.funded): Map[Money,Int] = {
    countIpoReservationOrdersByAmount(List(state))
  }

  /** Returns a map of Reservation amounts with counts of reservations at that amount.  Only reserations with the given states are included */
  def countIpoReservationOrdersByAmount(states: List[InvoiceState]): Map[Money,Int] = {
    val sql="SELECT total_dollar_amount,count(*) FROM invoices WHERE type=? AND offer_id=? AND state IN (?) GROUP BY total_dollar_amount"
    val reservations = Querulous.select(sql, "IpoReservationOrder", offer.id, states.map{v => v.toString}){
      row => (row.getBigDecimal(1), row.getInt(2))
    }.map(e => (Money(e._1), e._2)).toMap
    // The result has exactly the three reservation amounts as keys. Counts at any other amount are
    // dropped, and an amount with no orders maps to 0.
    reservationAmounts.map(amount => (amount, reservations.get(amount).getOrElse(0))).toMap
  }

  /** Returns the total number of Ipo Reservation Orders transitioning to state between start and end dates (inclusive matches on start and end) */
  def countIpoReservationOrdersByDate(start:DateTime, end:DateTime, state: InvoiceState = InvoiceState.withdrawn): Int = {
    // Each matching state-change row is counted, so an order that entered the state twice within
    // the range counts twice. Both bounds are inclusive.
    val userWithdrawnSql = "SELECT count(*) FROM invoices i LEFT JOIN invoice_state_changes isc ON i.id=isc.invoice_id WHERE i.type=? AND i.offer_id=? AND isc.state=? AND isc.created_at>=? AND isc.created_at<=?"
    Querulous.select(userWithdrawnSql, "IpoReservationOrder", offer.id, state.toString, start.toDateTimeStringForSQL, end.toDateTimeStringForSQL){
      row => row.getInt(1)
    }.headOption.get
  }
}
