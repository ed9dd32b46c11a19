/*
 * Verification states, ranging from unverified and failed through to verified and
 * manually_verified.
 */
package com.meltatia.model.enums;

public enum ExperianStatus {
    unverified,
    failed,
    waiting,
    failed_final,
    verified,
    ofac_failed,
    manually_verified
}
