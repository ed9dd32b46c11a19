/*
 * Two sides of an entry; reverse returns the opposite side, so debit gives credit and credit gives
 * debit.
 */
package com.meltatia.model.enums;

public enum DebitOrCredit {
    debit,
    credit;

    public boolean isDebit() {
        return this == debit;
    }

    public DebitOrCredit reverse() {
        if (isDebit()) {
            return credit;
        }
        return debit;
    }
}
