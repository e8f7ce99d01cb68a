/*
 * Describes a scored hand, with a size, a name, a fan value, a score and an int type code, each
 * with a getter and setter. Nothing in the class links these fields; the score is not derived from
 * fan or size, so a caller that changes one must update the others itself to keep them consistent.
 */
package com.jalveren.yqdmj.model;

public final class HandInfo {
    private int handSize;

    private String handName;
    private int handFan;
    private int handScore;
    private int handType;

    public final int getHandSize() {
        return this.handSize;
    }

    public final void setHandSize(int i) {
        this.handSize = i;
    }

    public final String getHandName() {
        return this.handName;
    }

    public final void setHandName(String str) {
        this.handName = str;
    }

    public final int getHandFan() {
        return this.handFan;
    }

    public final void setHandFan(int i) {
        this.handFan = i;
    }

    public final int getHandScore() {
        return this.handScore;
    }

    public final void setHandScore(int i) {
        this.handScore = i;
    }

    public final int getHandType() {
        return this.handType;
    }

    public final void setHandType(int i) {
        this.handType = i;
    }
}
