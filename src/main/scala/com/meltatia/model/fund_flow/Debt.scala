package com.meltatia.model.fund_flow

import com.meltatia.util.Money
import Money._
import com.meltatia.config.Constants
import com.meltatia.i18n.Bundle

/**
 * A debt owed by the customer; the amount must be positive and within the debit adjustment limit.
 */
case class Debt(
  maxAmount: Option[Money] = None)
  extends FundSource {

  // The None default still fails here: a positive amount no greater than the debit adjustment
  // limit is required.
  require(maxAmount.isDefined &&
    maxAmount.get > 0 &&
    maxAmount.get <= Constants.maxCustomerDebitAdjustmentAmount)

  def toDisplayString: String = Bundle("fund_source.debt")
}
