/*
 * Plain bean: each setter stores its argument unchanged and each getter returns it, with no check
 * that min stays at or below max.
 */
package com.jalveren.yqdmj.model;

/**
 * One level of res/xml/levellist.xml: its name and the experience range min..max.
 */
public final class LevelInfo {
    private String name;
    /**
     * Starts at 0 until setMin runs, like max.
     */
    private int min;
    private int max;

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final int getMin() {
        return this.min;
    }

    public final void setMin(int i) {
        this.min = i;
    }

    public final int getMax() {
        return this.max;
    }

    public final void setMax(int i) {
        this.max = i;
    }
}
