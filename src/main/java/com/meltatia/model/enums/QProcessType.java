/*
 * Process kinds, with invalid as the first constant.
 */
package com.meltatia.model.enums;

public enum QProcessType {
    invalid,
    multi_step_process,
    handle_withdrawals,
    allocation_calculation,
    share_allocation,
    offer_cancellation
}
