/*
 * Stages of an ACH submission with an order rank; SUCCESSFULLY_SENT and MANUALLY_SENT share rank
 * 4, so rank comparisons treat them alike.
 */
package com.meltatia.model.enums;

public enum AchSubmissionStatus {

    READY(1),
    ENCRYPTION_STARTED(2),
    NACHA_GENERATED(3),
    SUCCESSFULLY_SENT(4),
    MANUALLY_SENT(4),
    RECEIPT_ACKNOWLEDGED(5),
    HOLD(6),
    ABORTED(7);

    private int order;

    AchSubmissionStatus(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
