/*
 * Tracks tile counts for a wall, with the total and remaining counts as shorts, together with a
 * raw List of tiles. The counts are not derived from the list's size, so callers must update them
 * alongside any change to the list.
 */
package com.jalveren.yqdmj.model;

import java.util.List;

public final class TileWall {
    /**
     * A short holds at most 32767, which bounds any count stored here.
     */
    private short tileTotal;
    private short tileDrawn;
    private short tileLeft;
    /**
     * The List is raw and stored by reference, so the caller's list is shared rather than copied.
     */
    private List tileList;

    public final short getTileTotal() {
        return this.tileTotal;
    }

    public final void setTileTotal(short s) {
        this.tileTotal = s;
    }

    public final void resetTileDrawn() {
        this.tileDrawn = 0;
    }

    public final short getTileLeft() {
        return this.tileLeft;
    }

    public final void setTileLeft(short s) {
        this.tileLeft = s;
    }

    public final List getTileList() {
        return this.tileList;
    }

    public final void setTileList(List list) {
        this.tileList = list;
    }
}
