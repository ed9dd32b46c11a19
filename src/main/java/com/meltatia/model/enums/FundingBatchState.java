/*
 * Funding batch states with an order rank; processing ranks 6, above both completed and canceled.
 */
package com.meltatia.model.enums;

public enum FundingBatchState {
    unknown(0),
    ready(1),
    nacha_generated(2),
    successfully_sent(3),
    completed(4),
    canceled(5),
    processing(6);

    private int order;

    FundingBatchState(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
