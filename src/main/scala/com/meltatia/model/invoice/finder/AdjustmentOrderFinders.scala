/*
 * Finds the Adjustment whose adjustmentOrder id matches this trait's adjustment order, via a
 * property lookup.
 */
package com.meltatia.model.invoice.finder

import com.meltatia.model.adjustment.Adjustment
import com.meltatia.model.invoice.AdjustmentOrder

trait AdjustmentOrderFinders  {
    protected def adjustmentOrder: AdjustmentOrder

    def findAdjustment = {
        Adjustment.findByProperty("adjustmentOrder.id" -> adjustmentOrder.id)
    }

}
