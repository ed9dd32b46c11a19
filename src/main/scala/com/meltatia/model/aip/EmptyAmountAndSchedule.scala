/*
 * Default schedule values: zero amount, first of the month, custom plan, ACH funding.
 */
package com.meltatia.model.aip

import com.meltatia.util.Money
import com.meltatia.model.enums.FundingSource

class EmptyAmountAndSchedule() extends AmountAndSchedule(Money.zero, 1, true, FundingSource.ACH) {}
