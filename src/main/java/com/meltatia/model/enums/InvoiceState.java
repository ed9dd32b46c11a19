/*
 * Invoice states ranked by order; eight states share rank 8, and completed shares rank 10 with
 * payment_approved, so ranks cannot tell these apart.
 */
package com.meltatia.model.enums;

public enum InvoiceState {
    initial(0),
    unverified(1),
    prefill(2),
    pending(3),
    processing(4),
    unpaid(4),
    rejected(5),
    funded(6),
    executing(7),
    canceled(8),
    withdrawn(8),
    failed_to_confirm(8),
    discarded(8),
    released(8),
    released_unpaid(8),
    holding(8),
    executed(8),
    payment_pending(9),
    completed(10),
    payment_approved(10);

    public final int order;

    InvoiceState(int order) {
        this.order = order;
    }
}
