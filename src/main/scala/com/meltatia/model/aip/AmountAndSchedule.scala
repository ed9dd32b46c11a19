/*
 * Immutable value pairing a purchase amount with its day, plan flag and funding source.
 */
package com.meltatia.model.aip

import com.meltatia.util.Money
import com.meltatia.model.enums.FundingSource

case class AmountAndSchedule
        (val amount: Money, dayOfMonth: Int, customPlan: Boolean, val fundingSource: FundingSource) {
}
