/*
 * Moves a cash deposit order to withdrawn or discarded, and its fund requests with it, only when
 * the order is in a stoppable state and every fund request can be stopped; otherwise nothing
 * changes and false is returned.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.model.ach.FundRequest
import com.meltatia.model.invoice.CashDepositOrder
import com.meltatia.model.enums.{FundRequestState, InvoiceState}
import scala.collection.JavaConversions._

trait CashDepositOrderManagement {
  protected def invoice: CashDepositOrder

  def withdrawIfEligible() : Boolean =
    stopOrderAndFundRequests(InvoiceState.withdrawn, FundRequestState.withdrawn)

  def discardIfEligible() : Boolean =
    stopOrderAndFundRequests(InvoiceState.discarded, FundRequestState.discarded)

  private def stopOrderAndFundRequests(newInvoiceState: InvoiceState, newFundRequestState: FundRequestState) : Boolean = {
    // Reloads the order by id for the state check; this local shadows the abstract member, which
    // still supplies the fund requests.
    val invoice: CashDepositOrder =
      CashDepositOrder.find(this.invoice.id).get

    val fundRequests: java.util.List[FundRequest] =
      this.invoice.findFundRequests

    if(canBeStopped(invoice, fundRequests)) {
      invoice.advanceStateTo(newInvoiceState);
      fundRequests.map( _.stopFundRequestIfPossible(newFundRequestState) )
      true
    } else false
  }

  private def canBeStopped(invoice: CashDepositOrder, fundRequests: java.util.List[FundRequest]) : Boolean =
    CashDepositOrder.STOPPABLE_STATES.contains(invoice.state) && allCanBeStopped(fundRequests)

  private def allCanBeStopped(fundRequests: java.util.List[FundRequest]): Boolean = {
    // An empty list has no blocker, so an order without fund requests depends on its state alone.
    val blocker = fundRequests.find( !_.canBeStopped )  //scala.collection.JavaConversions._ gives us Java List .find()
    !blocker.isDefined
  }
}
