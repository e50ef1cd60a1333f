/*
 * Mutable holder for a request's attempt count, success flag and time; toString joins them between
 * label constants.
 */
package com.briratia.impl.model;

import com.briratia.impl.Constants;

public final class RequestState {
    public int count = 0;
    public boolean success;
    public long time;

    @Override
    public final String toString() {
        return Constants.STATE_SUCCESS_LABEL + success + Constants.STATE_TIME_LABEL + time + Constants.STATE_COUNT_LABEL + count;
    }
}
