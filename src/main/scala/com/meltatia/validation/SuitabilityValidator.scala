/*
 * Accepts a purchase when its amount stays below at least two of three limits, each a fraction
 * from the Suitable annotation applied to the bank balance, net worth or annual income.
 */
package com.meltatia.validation

import com.meltatia.model.user.action.BuyDto
import javax.validation.{ConstraintValidatorContext, ConstraintValidator}
import com.meltatia.model.user.action.AllocatedReserveDto

class SuitabilityValidator extends ConstraintValidator[Suitable,AllocatedReserveDto]{

  /**
   * Until initialize runs, zero limits reject any non-negative amount.
   */
  var minCashBalancePct = BigDecimal(0)
  var minNetWorthPct = BigDecimal(0)
  var minAnnualIncomePct = BigDecimal(0)

  def initialize(constraint: Suitable) {
    minNetWorthPct       = constraint.minNetWorthPct
    minCashBalancePct    = constraint.minCashBalancePct
    minAnnualIncomePct   = constraint.minAnnualIncomePct
  }

  def isValid(value: AllocatedReserveDto, context: ConstraintValidatorContext) = {
    val amt: Int = value.asInstanceOf[BuyDto].getAmount.toInt
    val cashOk = amt  < (BigDecimal(value.getBankBalance) * minCashBalancePct)
    val netWorthOk = amt < (BigDecimal(value.getNetWorth) * minNetWorthPct)
    val incomeOk = amt <   (BigDecimal(value.getAnnualIncome) * minAnnualIncomePct)
    // && binds tighter than ||, so this reads as "at least two true". Example: amount 500, balance
    // 1000×0.4=400 fails, net worth 10000×0.1=1000 passes, income 2000×0.3=600 passes, so the
    // result is valid.
    cashOk && netWorthOk || cashOk && incomeOk || netWorthOk && incomeOk
  }

}
