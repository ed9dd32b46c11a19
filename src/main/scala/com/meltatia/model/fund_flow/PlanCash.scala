package com.meltatia.model.fund_flow
import com.meltatia.util.Money
import com.meltatia.i18n.Bundle
import com.meltatia.config.Constants

/**
 * Contains information about a plan cash account from which an order may be funded.
 * This information is sufficient to represent the account in user interfaces but does
 * not contain sensitive information such as the account number. <b>Immutable.</b>
 */
case class PlanCash(
	val maxAmount : Option[Money] = None )
	extends FundSource
{
	// Construction throws IllegalArgumentException unless maxAmount is given, positive and within
	// the customer credit adjustment limit, so the None default never constructs.
	require(maxAmount.isDefined && maxAmount.get > 0 && maxAmount.get <= Constants.maxCustomerCreditAdjustmentAmount)

	/**
	 * Describe the plan cash account
	 */
	def toDisplayString : String = Bundle("fund_source.plan_cash")
	
}
