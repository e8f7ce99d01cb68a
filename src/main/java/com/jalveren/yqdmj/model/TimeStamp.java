/*
 * Serializable pair of a long millisecond value and an int offset; the class applies no offset
 * itself, so any adjustment of timeMillis is left to the caller.
 */
package com.jalveren.yqdmj.model;

import java.io.Serializable;

public final class TimeStamp implements Serializable {
    private long timeMillis;

    private int timeOffset;

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final void setTimeMillis(long j) {
        this.timeMillis = j;
    }

    public final int getTimeOffset() {
        return this.timeOffset;
    }

    public final void setTimeOffset(int i) {
        this.timeOffset = i;
    }
}
