/*
 * Pays down debt from the user's cash for one adjustment order: createFundRequests accepts only a
 * single Cash source, and fundDebtFromCashAccount credits the order's invoice debt account with
 * what the cash allows. That amount comes back as one FundSourceAndAmount.
 */
package com.meltatia.model.fund_flow

import _root_.com.meltatia.action.RubySimulation
import com.meltatia.model.invoice.{ AdjustmentOrder, Invoice }
import com.meltatia.model.user.NormalUser
import com.meltatia.model.user.behavior.InsufficientFundsException
import com.meltatia.util.Money
import Money._

@RubySimulation
class DebtClearanceFundFlow(user: NormalUser, adjustmentOrder: AdjustmentOrder) extends FundFlow {
  @RubySimulation
  def createFundRequests(amount: Money, fundSources: Seq[FundSource]): List[FundSourceAndAmount] = {
    require(fundSources.size == 1)
    val cashFundSource = fundSources.head

    cashFundSource match {
      case cash: Cash ⇒
        val amountFromCashSource = fundDebtFromCashAccount(cash.maxAmount.get)
        List(FundSourceAndAmount(cashFundSource, amountFromCashSource))

      case _ ⇒
        throw new UnsupportedOperationException("unsupported FundSource, %s".format(cashFundSource))
    }
  }

  @RubySimulation
  protected def fundDebtFromCashAccount(maxAmount: Money): Money = {
    val availableCashBalance: Money = user.availableCashBalance
    // Takes the smaller of the cap and the balance, e.g. a cap of 50 with a balance of 30 gives
    // 30.
    val requestedAmount = List(maxAmount, availableCashBalance).min

    if (requestedAmount > availableCashBalance) {
      throw new InsufficientFundsException("requestedAmount=%s, availableCashBalance=%s".format(requestedAmount, availableCashBalance))
    }

    // A zero or negative balance posts no credit but is still returned.
    if (requestedAmount > Money.zero) {
      Invoice.order2fund(adjustmentOrder).createDebtAccountCredit(requestedAmount)
    }

    requestedAmount
  }
}
