/*
 * Holds one action as an int code paired with the CardInfo it applies to; the code starts at 0 and
 * the tile at null until their setters run.
 */
package com.jalveren.yqdmj.model;

public final class ActionRecord {
    private int actionCode;

    private CardInfo actionTile;

    public final int getActionCode() {
        return this.actionCode;
    }

    public final void setActionCode(int i) {
        this.actionCode = i;
    }

    public final CardInfo getActionTile() {
        return this.actionTile;
    }

    public final void setActionTile(CardInfo cardInfo) {
        this.actionTile = cardInfo;
    }
}
