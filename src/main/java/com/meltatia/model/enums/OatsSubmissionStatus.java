/*
 * Submission states with a public order rank from 0 to 4, one per constant.
 */
package com.meltatia.model.enums;

public enum OatsSubmissionStatus {
    unknown(0),
    building(1),
    ready(2),
    starting_transmit(3),
    sent(4);

    public final int order;

    OatsSubmissionStatus(int order) {
        this.order = order;
    }
}
