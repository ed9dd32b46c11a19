/*
 * Submission states ranked by order: progress runs from 1 to 6, and the four failure states use
 * negative ranks, so every failure ranks below INIT.
 */
package com.meltatia.model.enums;

public enum DBankSubmissionStatus {

    INIT(1),
    READY(2),
    SENT(3),
    RECEIVED(4),
    COMPLETED_WITH_WARNING(5),
    COMPLETED(6),
    SUBMISSION_APPLICATION_FAILED(-1),
    SUBMISSION_SFTP_FAILED(-2),
    RETRIEVING_APPLICATION_FAILED(-3),
    RETRIEVING_SFTP_FAILED(-4);

    private int order;

    DBankSubmissionStatus(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
