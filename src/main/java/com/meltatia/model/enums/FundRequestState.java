/*
 * Fund request states ranked by order, where several states share a rank; getStatesBelow collects
 * the states ranked strictly lower.
 */
package com.meltatia.model.enums;

import java.util.ArrayList;
import java.util.List;

public enum FundRequestState {
    unknown(0),
    aipPrecreated(1),
    ready(2),
    unpaid(2),
    withdrawn(3),
    discarded(3),
    funded(4),
    rejected(4),
    suspended(4),
    rejected_after_funding(5),
    failed_to_confirm(5),
    completed(5),
    paid(5),
    written_off(5);

    public final int order;

    FundRequestState(int order) {
        this.order = order;
    }

    /**
     * Keeps declaration order and leaves out equal ranks: funded (4) yields unknown,
     * aipPrecreated, ready, unpaid, withdrawn and discarded, while unknown yields an empty array.
     */
    public FundRequestState[] getStatesBelow() {
        List<FundRequestState> result = new ArrayList<>();
        for (FundRequestState state : values()) {
            if (state.order < order) {
                result.add(state);
            }
        }
        return result.toArray(new FundRequestState[result.size()]);
    }
}
