/*
 * Adjustment directions, each flagging whether it is a credit: Debit false, Credit true.
 */
package com.meltatia.model.enums;

public enum CustomerAdjustmentKind {
    Debit(false),
    Credit(true);

    public final boolean isCredit;

    CustomerAdjustmentKind(boolean isCredit) {
        this.isCredit = isCredit;
    }
}
