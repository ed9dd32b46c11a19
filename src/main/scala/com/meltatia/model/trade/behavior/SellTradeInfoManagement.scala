/*
 * Finalizes a sell trade in a fixed sequence: check preconditions, stamp the settlement time for
 * liquidations, create trade transactions and execute each linked sell order. Non-whole sells
 * round the share count up, and a plan investment order sells the extra fraction. After that,
 * closing orders are created for partial fills, a rounding adjustment absorbs any cent difference
 * between the trade total and the amounts paid to users, and the commission is moved. finalizedAt
 * is set last, so a second call fails the precondition check.
 */
package com.meltatia.model.trade.behavior

import com.meltatia.model.trade._
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.util.{Money, Shares, TimeSource}
import com.meltatia.model.enums._
import com.meltatia.util.Money._
import com.meltatia.model.system_user.behavior.AdminUserFinders
import com.meltatia.model.invoice.SellOrder
import com.meltatia.model.invoice.TxAttributes
import com.meltatia.util.Formatting

trait SellTradeInfoManagement extends Formatting {
  protected def tradeInfo: SellTradeInfo

  def finalizeTrade() {
    // Throws a RuntimeException if execution was never scheduled or the trade already has
    // finalizedAt set.
    enforceFinalizeTradePreconditions()

    if(tradeInfo.liquidation) {
      tradeInfo.settledAt = TimeSource.newDateTime
      tradeInfo.settledOn = tradeInfo.settledAt.toSqlDate
    }

    val existingMarkers = tradeInfo.transactions.map(_.marker).toSet
    // Passes the markers already present on the trade along with the settlement time.
    tradeInfo.createTransactions(Some(tradeInfo.settledAt), existingMarkers)

    // the plan investment account covers the fractional shares rounded up for the sale
    val planInvestmentOrder = if (isFractionalSell) {
      val o = createPlanInvestmentOrder(fractionalPlanSharesNeeded)
      o.executeStockSaleFromBatch(tradeInfo)
      o.createPendingCashCredit()
      o
    } else {
      null
    }

    // Excludes the plan investment order so it is not executed twice; an id with no SellOrder
    // makes .get throw.
    val orders = tradeInfo.findInvoiceIds.filter(id => planInvestmentOrder == null || id != planInvestmentOrder.id).map(SellOrder.find(_).get)

    orders.foreach(order => {
      order.executeStockSaleFromBatch(tradeInfo)
      if(tradeInfo.liquidation) {
        order.createLiquidationCashCredit()
      } else if(tradeInfo.exchange == Exchange.Dealer) {
        order.createShareAdjustmentCashCredit()
      } else {
        order.createPendingCashCredit()
      }
    })

    if(isPartialFill) {
      createClosingOrders(orders)
    }

    val paidToUsers = orders.map(_.dollarAmount.round(2)).sum +
      (if(planInvestmentOrder != null) planInvestmentOrder.dollarAmount.round(2) else 0)

    // feeAmount is dollarsExecuted minus dollarAmount, so dollarAmount 100.00 with dollarsExecuted
    // 99.95 gives 99.95; if users were paid 99.94, the adjustment is 0.01.
    val adjustmentAmount =  tradeInfo.dollarAmount.get + feeAmount.getOrElse(0) - paidToUsers

    if(adjustmentAmount != 0) {
      createRoundingAdjustment(adjustmentAmount)
    }

    // Liquidation and Dealer trades move no commission.
    if(!tradeInfo.liquidation && tradeInfo.exchange != Exchange.Dealer) {
      transferCommissionFromFeesToHolding()
    }

    tradeInfo.finalizedAt = TimeSource.newDateTime

    tradeInfo.save()
  }
  
  /**
   * For example, 8 shares executed of 10 gives 0.2; it is 0 when nothing has been executed yet.
   */
  def missingSaleFactor = (tradeInfo.sharesExecuted.map(BigDecimal(1) - _ / tradeInfo.sharesToSell)).getOrElse[BigDecimal](0)
  /**
   * Outside liquidation and Dealer trades, the count is rounded up to a whole share, so 10.4
   * becomes 11.
   */
  def sharesToSell: Shares = if(tradeInfo.liquidation || tradeInfo.exchange == Exchange.Dealer) tradeInfo.shares.get else tradeInfo.shares.get.round(0, BigDecimal.RoundingMode.CEILING)

  private def isPartialFill = {
    tradeInfo.sharesExecuted.isDefined && tradeInfo.sharesExecuted.get < tradeInfo.sharesToSell
  }

  private def enforceFinalizeTradePreconditions() {
    if (tradeInfo.executionScheduledAt == null) throw new RuntimeException("not ready to execute")
    if (tradeInfo.finalizedAt != null) throw new RuntimeException("already executed")
  }

  /**
   * Using the example above, this is 11 - 10.4 = 0.6. It is zero when no rounding happened.
   */
  private def fractionalPlanSharesNeeded = sharesToSell - tradeInfo.shares.get

  private def isFractionalSell = fractionalPlanSharesNeeded > 0

  private def feeAmount: Option[Money] = for {
    dollarAmount <- tradeInfo.dollarAmount
    dollarsExecuted <- tradeInfo.dollarsExecuted
  } yield (dollarsExecuted - dollarAmount).round(2)

  private def createPlanInvestmentOrder(fractionalSharesNeeded: Shares) =
    {
      val order = AccountingUser.planInvestment.sellPiaShares(fractionalPlanSharesNeeded, tradeInfo.organization, tradeInfo.settledAt)
      TradeInfo.factory.linkOrderToTrade(tradeInfo, order.id)
      tradeInfo.planInvestmentOrderId = order.id
      tradeInfo.save()

      order
    }

  private def createClosingOrders(orders: List[SellOrder]) {
    val needClosingOrders = for {
      order <- orders
      lineItem <- order.oneTimeSaleLineItem
      // Only orders whose one-time sale share amount is not a whole number need a closing order.
      if (lineItem.shareAmount.get != lineItem.shareAmount.get.round())

    } yield order

    needClosingOrders.foreach(order => {
      // Uses the unsold shares returned under ReturnUnsoldSharesSegmentB. .get throws if that
      // transaction is missing.
      val shortfall = order.oneTimeSaleLineItem.get.transactions.find(_.marker == TransactionMarker.ReturnUnsoldSharesSegmentB).get.shareAmount.get.abs
      val sellOrder = SellOrder(order.owner, order.organization, order.paymentAccount)
      sellOrder.createOneTimeSaleLineItem(shortfall)
      sellOrder.save()
    })

  }

  private def createRoundingAdjustment(amount: Money): Unit = {
    AdminUserFinders.findAutomationAdminUser.createRoundingAdjustment(tradeInfo, amount)
  }

  private def transferCommissionFromFeesToHolding() {
    val existingMarkers = tradeInfo.transactions.map(_.marker).toSet
    // feeAmount is negative when less than dollarAmount was executed, so the negated amount is
    // positive; no fee data gives 0.
    tradeInfo.createTransactionsFromFunction(Some(tradeInfo.settledAt), existingMarkers)(() => List(
      new TxAttributes(AccountingUser.planFees.sellAccountSource(tradeInfo.organization.id), AccountingUser.planHolding.sellAccountSource(tradeInfo.organization.id), TransactionMarker.Loyal3FundsCommission, -feeAmount.getOrElse[Money](0), 0)))
  }
}
