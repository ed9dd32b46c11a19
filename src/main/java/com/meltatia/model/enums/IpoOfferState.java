/*
 * Offering stages ranked by order, which here equals each constant's declaration position.
 */
package com.meltatia.model.enums;

public enum IpoOfferState {
    start(0),
    signupOpen(1),
    signupClosed(2),
    canceled(3),
    priceSet(4),
    windowOpen(5),
    windowClosed(6),
    sharesAllocated(7),
    sharesSettled(8),
    completed(9);
    public final int order;

    IpoOfferState(int order) {
        this.order = order;
    }

    /**
     * Compares by order, so completed counts as after sharesSettled.
     */
    public boolean atOrAfter(IpoOfferState state) {
        // Compares ranks only, so canceled (3) returns true against signupClosed (2) and false
        // against priceSet (4).
        return order >= state.order;
    }
}
