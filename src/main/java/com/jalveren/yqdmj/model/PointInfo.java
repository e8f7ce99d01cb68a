/*
 * Groups four ints, named A to D, with a Bitmap image. Each accessor reads or writes one field,
 * and nothing relates the four values to each other or bounds them.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class PointInfo {
    private int pointA;
    private int pointB;

    private int pointC;

    private int pointD;
    /**
     * Stored by reference, so the Bitmap passed to setPointImage is the same object that
     * getPointImage later returns.
     */
    private Bitmap pointImage;

    public final int getPointA() {
        return this.pointA;
    }

    public final void setPointA(int value) {
        this.pointA = value;
    }

    public final int getPointB() {
        return this.pointB;
    }

    public final void setPointB(int value) {
        this.pointB = value;
    }

    public final int getPointC() {
        return this.pointC;
    }

    public final void setPointC(int value) {
        this.pointC = value;
    }

    public final int getPointD() {
        return this.pointD;
    }

    public final void setPointD(int value) {
        this.pointD = value;
    }

    public final Bitmap getPointImage() {
        return this.pointImage;
    }

    public final void setPointImage(Bitmap value) {
        this.pointImage = value;
    }
}
