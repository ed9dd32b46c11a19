/*
 * Position of one day relative to another: before it, after it or on it.
 */
package com.meltatia.model.enums;

public enum DayRelation {
    BEFORE,
    AFTER,
    ON;
}
