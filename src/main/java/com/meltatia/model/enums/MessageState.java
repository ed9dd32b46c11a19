/*
 * Message delivery states, with unknown as the first constant.
 */
package com.meltatia.model.enums;

public enum MessageState {
    unknown,
    created,
    submitted,
    received
}
