/*
 * Plan states with an order rank: unknown 0, pending 1, active 2.
 */
package com.meltatia.model.enums;

public enum PlanState {

    unknown(0),
    pending(1),
    active(2);

    private int order;

    PlanState(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
