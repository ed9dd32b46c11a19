/*
 * Schedule states; ENABLED_STATES counts ACTIVE and STOPPED as enabled and leaves out NOT_SET and
 * CANCELLED.
 */
package com.meltatia.model.enums;

public enum AipScheduleState {
    NOT_SET,
    ACTIVE,
    STOPPED,
    CANCELLED;

    public static AipScheduleState[] ENABLED_STATES = {ACTIVE, STOPPED};
}
