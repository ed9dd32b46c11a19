package com.meltatia.model.system_user.behavior
import com.meltatia.util.logging.Logging
import com.meltatia.util.TimeSource
import com.meltatia.action.RubySimulation
import com.meltatia.model.enums.InvoiceState
import org.joda.time.DateTime
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.user.NormalUser
import com.meltatia.model.fund_flow.{PlanCash, Debt, Cash, DebitAdjustmentFundFlow, CreditAdjustmentFundFlow}
import com.meltatia.model.invoice.{AdjustmentLineItem, AdjustmentOrder}
import com.meltatia.model.adjustment.Adjustment
import com.meltatia.model.accounting_user.AccountingUser
import com.meltatia.model.unsorted.behavior.HolidayCalculation

trait AdjustmentExecutionManagement extends Logging {
  def adjustment: Adjustment

  @RubySimulation
  def executeAdjustment(effectiveTime:DateTime = TimeSource.newDateTime): Unit = {
    // Any existing transaction means this adjustment already ran; running it again would create a
    // second order and duplicate transactions.
    if(adjustment.transactions.size > 0)
      throw new RuntimeException("Adjustment has already been executed")

    /* An adjustment order is only created when the adjustment
     * has a source order.
     */
    if (Option(adjustment.sourceOrder).isDefined) {
      adjustment.createAdjustmentOrder()
    }

    /* Now we create the transactions for this adjustment.
     */
    adjustment.createTransactions(Some(effectiveTime))

  }

  protected def createAdjustmentOrder():AdjustmentOrder = {
    val isCredit = adjustment.adjustmentKind.isCredit
    val user = adjustment.sourceOrder.owner.toInstance[NormalUser]()
    // For a credit, plan investment pays into the user's cash account. For a debit, the user pays
    // toward the owner of plan investment's write-on source.
    val payer:com.meltatia.model.user.BaseUser = if (isCredit) AccountingUser.planInvestment else user
    val paymentAccount:Polymorph = 
      if (isCredit) user.cashAccount
      else AccountingUser.planInvestment.writeOnAccountSource.owner 

    val adjustmentOrder:AdjustmentOrder = new AdjustmentOrder
    adjustmentOrder.totalDollarAmount = adjustment.dollarAmount
    //Placeholder address; an adjustment has no client.
    adjustmentOrder.ipaddr = "0.0.0.0"
    adjustmentOrder.owner = user
    adjustmentOrder.paymentAccount = paymentAccount
    adjustmentOrder.organization = adjustment.organization
    adjustmentOrder.advanceStateTo(InvoiceState.pending)

    val adjustmentLineItem:AdjustmentLineItem = new AdjustmentLineItem
    adjustmentLineItem.amount = adjustment.dollarAmount
    adjustmentLineItem.comment = adjustment.comment
    adjustmentLineItem.invoice = adjustmentOrder
    adjustmentLineItem.payer = payer

    adjustmentLineItem.save()

    adjustment.adjustmentOrder = adjustmentOrder

    //The money is moved into the fund flow immediately
    //instead of waiting for an external event like a payment.
    if (isCredit){
      fundCredit(user,adjustmentOrder)
    }else{
      fundDebt(user,adjustmentOrder)
      //Debits are liquidated only after a delay in bank days.
      adjustmentOrder.liquidateAt = new HolidayCalculation(TimeSource.newDateTime).plusBankDays( liquidationDelay ).toDateMidnight.toDateTime 
      adjustmentOrder.save()
      info("%s: liquidateAt=%s".format(adjustmentOrder.toLongString,adjustmentOrder.liquidateAt))
    }
    return adjustmentOrder
  }

  //Number of bank days before a debit adjustment is liquidated.
  private def liquidationDelay = 8

  protected def fundDebt(user:NormalUser,adjustmentOrder:AdjustmentOrder): Unit = {
    val fundFlow = new DebitAdjustmentFundFlow(user,adjustmentOrder)
      
    // Cash comes before Debt, and each source is capped at the full amount. dollarAmount.get
    // throws if the amount is unset.
    val fundSources = List(Cash( Some(adjustment.dollarAmount.get) ),
                           Debt( Some(adjustment.dollarAmount.get) ) )

    fundFlow.createFundRequests( adjustment.dollarAmount.get, fundSources )

    // No debt request means cash covered the amount. One request means a shortfall is still owed.
    // Any other count is treated as an error.
    adjustmentOrder.findDebtFundRequests.size match {
        case 0 => {
          //There was enough cash laying around.
          adjustmentOrder.advanceStateTo(InvoiceState.completed)
        }
        case 1 => {
          //We have a debt fund request
          adjustmentOrder.advanceStateTo(InvoiceState.unpaid)
        }
        case x => {
          throw new RuntimeException("unexpected number of debt fund requests (%d) for %s".format(x,this))
        }
    }
  }

  protected def fundCredit(user:NormalUser,adjustmentOrder:AdjustmentOrder): Unit = {
    //Move money into the system.
    val fundFlow = new CreditAdjustmentFundFlow(user,adjustmentOrder)
    val fundSources = List(PlanCash( Some(adjustment.dollarAmount.get) ) )

    fundFlow.createFundRequests( adjustment.dollarAmount.get, fundSources )

    adjustmentOrder.advanceStateTo(InvoiceState.completed)
  }

}
