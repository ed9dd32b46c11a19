/*
 * Repeat schedule choices: either not set or monthly.
 */
package com.meltatia.model.enums;

public enum AipRepeatType {
    NOT_SET,
    MONTHLY;
}
