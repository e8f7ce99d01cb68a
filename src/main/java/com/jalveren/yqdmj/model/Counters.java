/*
 * Holds int play tallies for cards, wins, losses, draws, self-draws, kongs, pongs and chows, each
 * starting at 0. Every setter overwrites its field outright and there is no increment method, so a
 * caller adding to a tally must compute the new total itself and write it back.
 */
package com.jalveren.yqdmj.model;

public final class Counters {
    /**
     * An int tally wraps to a negative value if a caller keeps adding past 2147483647.
     */
    private int cardCount;
    private int winCount;
    private int loseCount;
    /**
     * The accessors follow this field's name, so they are getDrawCounter and setDrawCounter rather
     * than a Count form.
     */
    private int drawCounter;
    private int selfDrawCount;

    private int kongCount;

    private int pongCount;
    private int chowCount;

    public final int getCardCount() {
        return this.cardCount;
    }

    public final void setCardCount(int i) {
        this.cardCount = i;
    }

    public final int getWinCount() {
        return this.winCount;
    }

    public final void setWinCount(int i) {
        this.winCount = i;
    }

    public final int getLoseCount() {
        return this.loseCount;
    }

    public final void setLoseCount(int i) {
        this.loseCount = i;
    }

    public final int getDrawCounter() {
        return this.drawCounter;
    }

    public final void setDrawCounter(int i) {
        this.drawCounter = i;
    }

    public final int getSelfDrawCount() {
        return this.selfDrawCount;
    }

    public final void setSelfDrawCount(int i) {
        this.selfDrawCount = i;
    }

    public final int getKongCount() {
        return this.kongCount;
    }

    public final void setKongCount(int i) {
        this.kongCount = i;
    }

    public final void setPongCount(int i) {
        this.pongCount = i;
    }

    public final void setChowCount(int i) {
        this.chowCount = i;
    }
}
