/*
 * Mutable listing entry for a table, holding an index, maximum and current player counts, a seat
 * count, a stake, status texts, a subtitle, a host name and an image. The setters write fields
 * directly, so the current count is not kept at or below the maximum and a negative stake is not
 * refused.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class TableInfo {
    private String tableStatus;
    private String tableSubtitle;
    private String tableStatusCode;

    private int tableSeatCount;

    private int tableIndex;
    private int tableMax;
    /**
     * Held separately from tableMax; a caller testing for a full table compares getTableCurrent
     * against getTableMax, where 4 against 4 means full.
     */
    private int tableCurrent;
    private int tableStake;
    private String tableHostName;

    /**
     * The Bitmap is kept by reference, so it is the caller's object.
     */
    private Bitmap tableImage;

    public final void setTableSeatCount(int i) {
        this.tableSeatCount = i;
    }

    public final int getTableCurrent() {
        return this.tableCurrent;
    }

    public final void setTableCurrent(int i) {
        this.tableCurrent = i;
    }

    public final int getTableMax() {
        return this.tableMax;
    }

    public final void setTableMax(int i) {
        this.tableMax = i;
    }

    public final String getTableStatusCode() {
        return this.tableStatusCode;
    }

    public final void setTableTitleText(String str) {
        this.tableStatusCode = str;
    }

    public final String getTableSubtitle() {
        return this.tableSubtitle;
    }

    public final void setTableSubtitle(String str) {
        this.tableSubtitle = str;
    }

    public final String getTableStatus() {
        return this.tableStatus;
    }

    public final void setTableStatus(String str) {
        this.tableStatus = str;
    }

    public final String getTableHostName() {
        return this.tableHostName;
    }

    public final void setTableHostName(String str) {
        this.tableHostName = str;
    }

    public final int getTableStake() {
        return this.tableStake;
    }

    public final void setTableStake(int i) {
        this.tableStake = i;
    }

    public final Bitmap getTableImage() {
        return this.tableImage;
    }

    public final void setTableImage(Bitmap bitmap) {
        this.tableImage = bitmap;
    }

    public final int getTableIndex() {
        return this.tableIndex;
    }

    public final void setTableIndex(int i) {
        this.tableIndex = i;
    }
}
