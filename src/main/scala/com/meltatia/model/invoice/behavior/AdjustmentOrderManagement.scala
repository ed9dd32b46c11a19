/*
 * Provides the state transitions for collecting an adjustment order's debt, along with admin
 * actions that record notes and liquidation overrides. debtAmounts() derives the debt from the
 * order's fund requests. liquidateSharesForDebt sells the owner's buy-account shares through
 * executeLiquidationTrade and moves the order to payment_pending once nothing is owed.
 * seizeCashToReduceDebt takes available cash and moves the order to completed once nothing is
 * owed. Both collection methods read the remaining debt from the order itself and return whatever
 * is still unpaid.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.model.fund_flow.DebtClearanceFundFlow
import com.meltatia.model.fund_flow.Cash
import com.meltatia.model.system_user.LiquidationOverrideNote
import com.meltatia.web.SessionAware
import com.meltatia.model.audit.LiquidationOverrideActivity
import com.meltatia.model.trade.TradeInfo
import com.meltatia.model.adjustment.Adjustment
import com.meltatia.model.enums.InvoiceState
import com.meltatia.model.enums.DebitOrCredit
import org.joda.time.DateTime
import com.meltatia.model.system_user.AdminUser
import com.meltatia.model.system_user.AdjustmentOrderNote
import com.meltatia.util.logging.Logging
import com.meltatia.action.RubySimulation
import com.meltatia.model.account.Balance
import com.meltatia.model.invoice.AdjustmentOrder
import com.meltatia.model.user.NormalUser
import com.meltatia.model.organization.Organization
import com.meltatia.util.Money

/* Support for adjustment order DebtCollection and Liquidation state transitions */
trait AdjustmentOrderManagement extends Logging with SessionAware {

    /**
     * Every overridden liquidation date is pinned to this hour of that day.
     */
    private val LiquidationHourOfDay = 17   /* 5:00pm */
    
    /**
     * Supplied by the implementer; every method here reads or changes this order.
     */
    def adjustmentOrder:AdjustmentOrder
    
    /**
     * Moves the liquidation time to 17:00:00.000 on the given date. It then saves an audit
     * activity that holds the date exactly as passed, not the adjusted time.
     */
    def overrideLiquidationDate(date:DateTime, admin:AdminUser) {
        adjustmentOrder.setLiquidateAt(date.withTime(LiquidationHourOfDay, 0, 0, 0))
        adjustmentOrder.save
        
        val sensitiveActivity = LiquidationOverrideActivity(adjustmentOrder, date, admin)
        sensitiveActivity.save
    }

    def addLiquidationOverrideNote(remark:String, admin:AdminUser) {
        val note = LiquidationOverrideNote(remark, adjustmentOrder, admin)
        note.save
    }

    def addAdjustmentOrderNote(remark:String, admin:AdminUser) {
        val note = AdjustmentOrderNote(remark, adjustmentOrder, admin)
        note.save
    }
 
    /**
     * Seizes the smaller of available cash and remaining debt. For example, with cash 30 and debt
     * 50 it seizes 30 and returns 20, and the state is left unchanged.
     */
    def seizeCashToReduceDebt():Money = {
        var remainingDebt = adjustmentOrder.debtAmounts.remainingDebt
        val user = adjustmentOrder.owner.toInstance[NormalUser]
        val availableCash = user.availableCashBalance
        if (remainingDebt > 0 && availableCash > 0) {
            
            val amountToSeize = List(availableCash, remainingDebt).min

            // Guards the rule that a seizure never exceeds either the available cash or the
            // remaining debt.
            if ((amountToSeize > availableCash) || (amountToSeize > remainingDebt)) {
                throw new RuntimeException("Error: amountToSeize=%s exceeds either availableCash=%s or remainingDebt=%s".format(amountToSeize, availableCash, remainingDebt))
            }
            val fundFlow = new DebtClearanceFundFlow(user, adjustmentOrder)
            // Records the seizure as a single cash fund request for the seized amount.
            fundFlow.createFundRequests(amountToSeize, List(Cash(Some(amountToSeize))))
            remainingDebt -= amountToSeize
        }
        
        /*
         * If all debt is now accounted for by liquidated shares and cash seized, then transition adjustment order
         * to the completed state.
         */
        if (remainingDebt == 0) {
            // Zero debt counts too when nothing was seized because the debt was already cleared.
            adjustmentOrder.advanceStateTo(InvoiceState.completed)
        }
        remainingDebt
    }

    
    
    /**
     * Debit requests add to the debt and credit requests repay it. For example, debits 100 and 40
     * with a credit of 30 give original 140 and remaining 110.
     */
    def debtAmounts():AdjustmentDebtAmounts = {
        val allFundRequests = adjustmentOrder.findDebtFundRequests
        
        val originalDebt = allFundRequests.filter(_.debitOrCredit == DebitOrCredit.debit).map(_.dollarAmount).foldLeft(Money(0))(_ + _)
        val repaidDebt = allFundRequests.filter(_.debitOrCredit == DebitOrCredit.credit).map(_.dollarAmount).foldLeft(Money(0))(_ + _)
        
        val remainingDebt = originalDebt - repaidDebt
        AdjustmentDebtAmounts(originalDebt, remainingDebt)
    }

    /**
     * Sells from the largest positions first. Each balance's target is capped by the debt left
     * after the earlier sales, so debt 100 against share values 80 and 50 targets 80, then 20.
     */
    @RubySimulation
	def liquidateSharesForDebt:Money = {
	    
	    info("liquidateSharesForDebt starting")
	    
	    val user = adjustmentOrder.owner.toInstance[NormalUser]
	    var remainingDebt = adjustmentOrder.debtAmounts.remainingDebt
	    
	    /* Consider only balances that have a positive share value in the buy account */
	    val balancesWithShares = user.balances().buyAccountBalances.filter(_.shareValue > 0).sortBy(_.shareValue).reverse

	    // Returns None once the debt is exhausted, which leaves later balances untouched.
	    def liquidateIf(balance:Balance):Option[Money] = {
	        val targetLiquidationAmount = List(balance.shareValue, remainingDebt).min
	        if (targetLiquidationAmount > 0) {
		        val actualLiquidatedAmount = executeLiquidationTrade(user, targetLiquidationAmount, balance)
	            remainingDebt -= actualLiquidatedAmount
	            Some(actualLiquidatedAmount)
	        }
	        else None
	    }

	    val amounts = balancesWithShares.map(liquidateIf)
	    
        // Skipped balances contribute nothing to the total.
        val totalLiquidated:Money = amounts.foldLeft(Money(0)) { (money, someMoney) => money + someMoney.getOrElse(0:Money)}
	        
	    /*
	     * If all debt is now accounted for by liquidated shares and cash seized, then transition adjustment order
	     * to the payment pending state.
	     */
	    if (remainingDebt == 0) {
	        adjustmentOrder.advanceStateTo(InvoiceState.payment_pending)
	    }
	    info(makeLogString("liquidateSharesForDebt finished: totalLiquidated=%s, remainingDebt=%s, adjustmentOrder.state=%s".format(totalLiquidated, remainingDebt, adjustmentOrder.state)))
	    remainingDebt
	}

    /**
     * Sells at most the available shares. The sale can therefore yield less than the target, and
     * the returned value is the worth of the shares actually sold.
     */
    @RubySimulation
    private def executeLiquidationTrade(user:NormalUser, targetLiquidationAmount:Money, balance:Balance):Money = {
        // Each .get throws if the organization, its latest quote or the balance price is absent.
        val organization = Organization.find(balance.organizationId).get
        val quote = organization.latestStockQuote.get
        
        // Refuses to trade when the balance is priced differently from the latest quote.
        if (quote.price != balance.price.get) {
            throw new RuntimeException("quote.price (%s) != balance.price (%s)".format(quote.price, balance.price.get))
        }
        
        val numShares = List(targetLiquidationAmount / balance.price.get, balance.availableShares).min
        val actualValue = numShares * balance.price.get
        val sellOrder = user.sell(numShares, balance.organizationId)
        val sellTrade = TradeInfo.factory.createLiquidationSellTradeInfo(balance.organizationId, sellOrder.id, quote.id.get)
        // Links the trade to the adjustment belonging to this order.
        sellTrade.sourceAdjustment = Adjustment.findByProperty("adjustmentOrder.id" -> adjustmentOrder.id).get
        
        sellTrade.enterTradeIdentifier("Liquidation for %s".format(adjustmentOrder.toLongString))
        sellTrade.executeSellTrade(numShares, quote.price , actualValue, Money(0))
	    actualValue
    }
    
    /**
     * Prefixes log messages with the order's long description.
     */
    private def makeLogString(msg:String) =  "%s: %s".format(adjustmentOrder.toLongString, msg)
   
}
