/*
 * Books a customer credit adjustment for an adjustment order by crediting the user's cash account
 * in one step. createFundRequests takes exactly one source, which must be PlanCash.
 * fundFromPlanCashAccount checks that source's cap and creates a completed cash credit on the
 * order's fund. The single source-and-amount pair is returned.
 */
package com.meltatia.model.fund_flow

import com.meltatia.model.user.NormalUser
import com.meltatia.util.Money
import com.meltatia.model.invoice.{Invoice, AdjustmentOrder}
import com.meltatia.config.Constants
import com.meltatia.model.enums.{FundRequestState, FundRequestSubType}
import com.meltatia.action.RubySimulation
import com.meltatia.model.user.behavior.InsufficientFundsException

class CreditAdjustmentFundFlow(user:NormalUser, adjustmentOrder:AdjustmentOrder) extends FundFlow{
  /**
   * Create pairs of FundSources and amounts for the amount and FundSources.
   */
  @RubySimulation
  def createFundRequests(amount: Money, fundSources: Seq[FundSource]) :List[FundSourceAndAmount] = {
    require(fundSources.size == 1)
    var amountRemaining = amount
    var amountFromSources = List[FundSourceAndAmount]()
    // fund from plan cash
    val fundSource = fundSources.head
    fundSource match {
      case planCash:PlanCash => {
        val amountFromSource = fundFromPlanCashAccount(planCash.maxAmount, amountRemaining)
        amountRemaining -= amountFromSource
        amountFromSources ::= FundSourceAndAmount(source = fundSource, amount = amountFromSource)
      }
      case _ => throw new UnsupportedOperationException("unsupported first FundSource, %s" format fundSource)
    }

    if (amountRemaining > Money.zero) {
      throw new InsufficientFundsException()
    }

    amountFromSources
  }

  protected def fundFromPlanCashAccount(maxAmount:Option[Money], amountRemaining:Money) = {
    // Fails unless the cap is set, within Constants.maxCustomerCreditAdjustmentAmount and no
    // smaller than the amount asked for.
    require(maxAmount.isDefined && maxAmount.get <= Constants.maxCustomerCreditAdjustmentAmount && amountRemaining <= maxAmount.get)
    // Given those checks the minimum is always amountRemaining. For example, a cap of 50 and 30
    // remaining gives 30.
    val requestedAmount = List(maxAmount.getOrElse(amountRemaining), amountRemaining).min
    // A zero amount creates no credit but still returns zero, so a zero-amount pair is recorded.
    if (requestedAmount > Money.zero) {
      Invoice.order2fund(adjustmentOrder).createCashAccountCredit(requestedAmount, FundRequestSubType.CashCreditAdjustment, initialState = FundRequestState.completed)
    }
    requestedAmount
  }
}
