/*
 * States of a queued process; invalid is the first constant.
 */
package com.meltatia.model.enums;

public enum QProcessState {
    invalid,
    queued,
    active,
    failed,
    stopped,
    finished,
    timedout,
    dropped
}
