/*
 * Holds a pair of int coordinates, X and Y, that are set and read independently; a new instance
 * starts at 0, 0.
 */
package com.jalveren.yqdmj.model;

public final class Position {
    private int positionX;
    private int positionY;

    public final int getPositionX() {
        return this.positionX;
    }

    public final void setPositionX(int i) {
        this.positionX = i;
    }

    public final int getPositionY() {
        return this.positionY;
    }

    public final void setPositionY(int i) {
        this.positionY = i;
    }
}
