/*
 * Models a reservation order for an IPO or follow-on offer as an Invoice entity, whose offer type
 * comes from which offer lookup matches its offerId. The companion object groups invoice states
 * into named sets and, through implicit conversions, lets an order be used as each behavior trait.
 * Each conversion wraps the order in a new anonymous trait instance that is passed through proxy.
 */
package com.meltatia.model.invoice

import com.meltatia.model.hibernate.Crud
import com.meltatia.action.ActionProxyFactory
import behavior.{IpoReservationOrderManagement, InvoiceStateManagement, FundManagement,LineItemManagement}
import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.offer.{FollowOnOffer, IpoOffer}
import com.meltatia.model.enums.InvoiceState

@Entity
@DiscriminatorValue(value = "IpoReservationOrder")
class IpoReservationOrder extends Invoice {

  override def invoiceAction : String = "ipo_reservation_order.action"

  override def summaryGenerator = new IPOReservationOrderSummaryGenerator {
    // The outer-qualified this is needed here, because a bare this inside the anonymous generator
    // would refer to the generator itself.
    def target = IpoReservationOrder.this;
  }

  /**
   * IPO is checked first, so an offerId found by both lookups reports "ipo", and one found by
   * neither reports "unknown". A follow-on order runs two lookups per call.
   */
  def offerType : String = {
    if ( isIpo ) {
      "ipo"
    } else if ( isFollowOn ) {
      "follow-on"
    } else {
      "unknown"
    }
  }

  /**
   * Runs a fresh find on every call, with no caching on the order.
   */
  def isIpo : Boolean = IpoOffer.find( offerId ).isDefined

  def isFollowOn : Boolean = FollowOnOffer.find( offerId ).isDefined

}

object IpoReservationOrder extends Crud[IpoReservationOrder] with ActionProxyFactory {

  // Convenience for representing states in which the IPO or follow-on are not fully funded
  val PENDING_ORDER_STATES = Array(
    InvoiceState.initial,
    InvoiceState.unverified,
    InvoiceState.prefill,
    InvoiceState.pending,
    InvoiceState.processing
  )

  // Convenience for representing states in which the reservation of the
  // IPO or the Follow-on is not complete yet
  val PENDING_RESERVATION_STATES = Array(
    InvoiceState.initial,
    InvoiceState.unverified,
    InvoiceState.prefill,
    InvoiceState.pending,
    InvoiceState.processing,
    InvoiceState.funded,
    InvoiceState.executing
  )

  /**
   * Together with PENDING_ORDER_STATES, these two states make up PENDING_RESERVATION_STATES.
   */
  val CURRENT_ORDER_STATES = Array(
    InvoiceState.funded,
    InvoiceState.executing
  )

  val DONE_ORDER_STATES = Array(
    InvoiceState.canceled,
    InvoiceState.rejected,
    InvoiceState.withdrawn,
    InvoiceState.failed_to_confirm,
    InvoiceState.discarded,
    InvoiceState.released,
    InvoiceState.completed
  )

  /**
   * This list holds the same six states as CAN_TRANSITION_TO_PASSIVE_DISCARD_STATES.
   */
  val CAN_TRANSITION_TO_ACTIVE_WITHDRAWN_STATES = {
    List(
      InvoiceState.initial,
      InvoiceState.unverified,
      InvoiceState.prefill,
      InvoiceState.pending,
      InvoiceState.processing,
      InvoiceState.funded
    )
  }

  val CAN_TRANSITION_TO_PASSIVE_DISCARD_STATES = {
    List(
      InvoiceState.initial,
      InvoiceState.unverified,
      InvoiceState.prefill,
      InvoiceState.pending,
      InvoiceState.processing,
      InvoiceState.funded
    )
  }

  val UNFUNDED_AND_NOT_VERIFIED_ALLOCATION_STATES = List(
    InvoiceState.initial,
    InvoiceState.unverified,
    InvoiceState.prefill,
    InvoiceState.pending
  )

  /**
   * A subset of UNFUNDED_AND_NOT_VERIFIED_ALLOCATION_STATES, leaving out pending.
   */
  val NOT_VERIFIED_ALLOCATION_STATES = {
    List(
      InvoiceState.initial,
      InvoiceState.unverified,
      InvoiceState.prefill
    )
  }

  /**
   * Scala chooses among these conversions by which trait declares the member being called on an
   * order.
   */
  implicit def order2lineItem( target : IpoReservationOrder ) : LineItemManagement =
    proxy( new LineItemManagement { def invoice = target } )

  implicit def order2ipoReservation ( target: IpoReservationOrder ) : FundManagement =
    proxy( new FundManagement { def invoice = target } )

  implicit def order2stateChange( target: IpoReservationOrder ) : InvoiceStateManagement =
    proxy( new InvoiceStateManagement { def invoice = target } )

  implicit def order2ipoManagement( target: IpoReservationOrder ) : IpoReservationOrderManagement =
    proxy( new IpoReservationOrderManagement { def invoice = target } )

}
