/*
 * Holds the debt totals for an adjustment order: the original debt and what is still owed.
 */
package com.meltatia.model.invoice.behavior

import com.meltatia.util.Money

case class AdjustmentDebtAmounts(val originalDebt:Money, val remainingDebt:Money)
