/*
 * Splits a customer debit adjustment between the user's available cash and debt. Cash covers as
 * much as its cap and the balance allow, and the debt account takes the rest up to its own cap.
 * Each non-zero share creates a request on the adjustment order's fund. If the shares still fall
 * short, InsufficientFundsException is thrown.
 */
package com.meltatia.model.fund_flow

import com.meltatia.model.user.NormalUser
import com.meltatia.util.Money
import com.meltatia.model.enums.{FundRequestState, FundRequestSubType}
import com.meltatia.model.invoice.{Invoice, AdjustmentOrder}
import com.meltatia.action.RubySimulation
import com.meltatia.config.Constants
import com.meltatia.model.user.behavior.InsufficientFundsException

@RubySimulation
class DebitAdjustmentFundFlow(user:NormalUser, adjustmentOrder:AdjustmentOrder) extends FundFlow{
  /**
   * Create pairs of FundSources and amounts for the amount and FundSources.
   */
  @RubySimulation
  def createFundRequests(amount: Money, fundSources: Seq[FundSource]) :List[FundSourceAndAmount] = {
    // Sources are read by position: the head must be Cash and the second must be Debt.
    require(fundSources.size == 2)
    var amountRemaining = amount
    var amountFromSources = List[FundSourceAndAmount]()
    // fund from cash
    val cashFundSource = fundSources.head
    cashFundSource match {
      case cash:Cash => {
        val amountFromCashSource = fundFromCashAccount(cash.maxAmount, amountRemaining)
        // Prepending puts the debt pair first and the cash pair second in the returned list.
        amountFromSources ::= FundSourceAndAmount(source = cashFundSource, amount = amountFromCashSource)
        amountRemaining -= amountFromCashSource
        val debtFundSource = fundSources.tail.head
        debtFundSource match {
          case debt:Debt => {
            val amountFromDebtSource = fundFromDebtAccount(debt.maxAmount, amountRemaining)
            amountFromSources ::= FundSourceAndAmount(source = debtFundSource, amount = amountFromDebtSource)
            amountRemaining -= amountFromDebtSource
          }
          case _ => throw new UnsupportedOperationException("unsupported second FundSource, %s" format debtFundSource)
        }
      }
      case _ => throw new UnsupportedOperationException("unsupported first FundSource, %s" format cashFundSource)
    }

    // Requests already created for the shares are not undone before this throw.
    if (amountRemaining > Money.zero) {
      throw new InsufficientFundsException()
    }

    amountFromSources
  }

  protected def fundFromCashAccount(maxAmount:Option[Money], amountRemaining:Money) = {
    val availableCashBalance: Money = user.availableCashBalance
    // Smallest of cap, balance and amount. For example, no cap, a balance of 40 and 100 remaining
    // gives 40 from cash and leaves 60 for debt.
    val requestedAmount = List(maxAmount.getOrElse(availableCashBalance), availableCashBalance, amountRemaining).min
    if (requestedAmount > availableCashBalance) {
      throw new InsufficientFundsException("requestedAmount=%s, availableCashBalance=%s" format (requestedAmount, availableCashBalance))
    }
    if (requestedAmount > Money.zero) {
      Invoice.order2fund(adjustmentOrder).createCashAccountDebit(requestedAmount, FundRequestSubType.CashDebitAdjustment, initialState = FundRequestState.completed)
    }
    requestedAmount
  }

  protected def fundFromDebtAccount(maxAmount:Option[Money], amountRemaining:Money) = {
    // With no cap the debit limit applies. If 60 remains and the cap is 25, debt covers 25 and the
    // caller throws for the other 35.
    val requestedAmount = List(maxAmount.getOrElse(Constants.maxCustomerDebitAdjustmentAmount), amountRemaining).min
    require(requestedAmount <= Constants.maxCustomerDebitAdjustmentAmount)
    if (requestedAmount > Money.zero) {
      Invoice.order2fund(adjustmentOrder).createDebtAccountDebit(requestedAmount)
    }
    requestedAmount
  }
}
