package com.meltatia.model.invoice.behavior

import com.meltatia.model.enums.InvoiceState._
import com.meltatia.util.TimeSource
import com.meltatia.util.Money
import com.meltatia.model.enums.FundRequestState
import com.meltatia.model.enums.FundRequestSubType
import com.meltatia.model.invoice.SellOrder
import com.meltatia.model.trade.SellTradeInfo
import org.joda.time.DateTime
import com.meltatia.model.invoice.InvoiceLineItem
import com.meltatia.util.Shares
import collection.JavaConversions._
import com.meltatia.model.ach.CashAccountFundRequest

trait SellOrderManagement extends TaxLotManagement {

  def sellOrder: SellOrder

  /**
   * Responsible for executing the actual stock sale.
   *
   * This method:
   *			1. Executes the transaction defined by `sellTradeInfo`
   *			2. Advances the order state to `invoice_state.executed`
   */
  def executeStockSaleFromBatch(sellTradeInfo: SellTradeInfo) {

    sellOrder.advanceStateTo(executing)

    val oneTimeLineItem = sellOrder.oneTimeSaleLineItem

    oneTimeLineItem map { item =>
      item transact sellTradeInfo
    }

    createTaxLotConnections

    sellOrder.advanceStateTo(executed)
  }

  /**
   * Simple forwarding method that creates a cash credit for the right amount, with the right 
   * state
   */
  def createPendingCashCredit() {
    if (sellOrder.state != executed)
      sys.error("createPendingCashCredit not allowed for orders not in 'executed' state")
    else {
      val cashAccountFundRequests = sellOrder.fundRequests.filter(_.isInstanceOf[CashAccountFundRequest])
      // Refuses to add a second cash credit when any cash account fund request already exists.
      if (!cashAccountFundRequests.isEmpty) {
        sys.error(
          "Already has cash fund requests: %s".format(
            cashAccountFundRequests.map(_ id) mkString ", "))
      } else {
        sellOrder.advanceStateTo(payment_pending)
        createCashCredit(pending = true)
      }
    }
  }

  def createLiquidationCashCredit() {
    // Unlike the pending path, this has no executed-state or duplicate-credit check and finishes
    // the order as completed.
    sellOrder.advanceStateTo(payment_pending)
    createCashCredit(pending = false)
    sellOrder.advanceStateTo(completed)
  }

  def createShareAdjustmentCashCredit() {
    sellOrder.advanceStateTo(payment_pending)
    createCashCredit(pending = false)
    sellOrder.advanceStateTo(completed)
  }

  /**
   * Returns the total dollar amount of shares the user has agreed to sell
   */
  def dollarAmount: Money = {
    // Throws if there is no one-time sale line item; only the owner's transactions count, and a
    // missing dollar amount counts as zero.
    sellOrder.oneTimeSaleLineItem.get.transactions.filter(_.isAccountableTo(sellOrder.owner.toUser))
      .map(_.dollarAmount.getOrElse(0: Money)).sum
  }

  /*
  * Creates a cash credit request
  */
  private def createCashCredit(pending: Boolean) {
    // A pending credit starts as ready; otherwise it is created completed.
    val fundRequestState = if (pending) FundRequestState.ready else FundRequestState.completed

    sellOrder.createCashAccountCredit(sellOrder.totalPayableToUser, FundRequestSubType.CashSharesSell, None, fundRequestState)
  }

  private def sharesForUser: Shares = {
    // Negates the summed line item shares, so FIFO allocation gets the opposite sign of the line
    // items' own total.
    -sellOrder.lineItems.map(_.sharesForUser).sum
  }

  /**
   * Creates links between this SELL order and past BUY orders (in the form of TaxLotConnections)
   *
   * In the case where the taxlotConnections are already specified, this method will simply finalize these
   * connections (by setting `finalizedAt`)
   *
   * Otherwise, it will create TaxLotConnections by traversing existing BUY orders, in FIFO order.
   */
  private def createTaxLotConnections() {

    // Throws IllegalArgumentException unless there is exactly one line item; at that point the
    // order is already executing and the trade transacted.
    require(sellOrder.lineItems.size == 1, "Couldn't find the one time sale line item.")
    sellOrder.oneTimeSaleLineItem map { li =>
      val finalizedAt = TimeSource.newDateTime

      // taxlot connections are already set. Simply finalize them
      if (li.taxLotConnections.size > 0) {
        finalizeTaxLotConnections(li, finalizedAt)
      } else {
        // ask TaxLotManagement to create the TaxLotConnections for us
        allocateFifoTaxLotConnections(li, finalizedAt, sharesForUser, sellOrder.owner.toUser, sellOrder.organization)
      }
    }
  }

  private def finalizeTaxLotConnections(li: InvoiceLineItem, finalizedAt: DateTime) {

    // Only connections without a finalizedAt are stamped and saved, so connections finalized
    // earlier keep their original timestamp.
    li.taxLotConnections.filter(_.finalizedAt eq null) foreach { tlc =>
      tlc.finalizedAt = finalizedAt
      tlc.save
    }
  }
}
