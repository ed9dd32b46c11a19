/*
 * Funding source choices; compareTo follows declaration order, so NOT_SET sorts first.
 */
package com.meltatia.model.enums;

public enum FundingSource implements Comparable<FundingSource> {
    NOT_SET,
    LOYAL3,
    ACH,
    CREDIT_CARD
}
