package com.jalveren.yqdmj.model;

/**
 * A gift demand made to a user on a date (yyyy-MM-dd).
 */
public final class DemandRecord {
    private int userId;
    private String date;

    public final int getUserId() {
        return this.userId;
    }

    public final String getDate() {
        return this.date;
    }
}
