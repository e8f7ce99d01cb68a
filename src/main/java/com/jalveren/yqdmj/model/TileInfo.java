/*
 * Pairs an int tile id with a display name; the two are set separately, and nothing keeps them
 * consistent with each other.
 */
package com.jalveren.yqdmj.model;

public final class TileInfo {
    private int tileId;

    private String tileName;

    public final int getTileId() {
        return this.tileId;
    }

    public final void setTileId(int i) {
        this.tileId = i;
    }

    public final String getTileName() {
        return this.tileName;
    }

    public final void setTileName(String str) {
        this.tileName = str;
    }
}
