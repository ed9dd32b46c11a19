package com.meltatia.model.enums;

/**
 * This type is used to differentiate groups of ACH errors, see {@link AchErrorCode}.
 */
public enum AchErrorClassification {
    NSF,
    ABA,
    FATAL
}
