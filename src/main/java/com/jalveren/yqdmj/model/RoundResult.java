/*
 * Outcome of one round for a player, holding a rank, a name, a score, a fan value, a gain and a
 * bonus, each with a plain getter and setter. The class computes nothing, so the gain is not
 * derived here from score, fan or bonus, and whoever fills the object must set each value.
 */
package com.jalveren.yqdmj.model;

public final class RoundResult {
    private int resultRank;
    private String resultName;

    private int resultScore;

    private int resultFan;
    /**
     * Any sign is allowed, so a loss can be stored as a negative gain without adjustment.
     */
    private int resultGain;

    private int resultBonus;

    public final int getResultRank() {
        return this.resultRank;
    }

    public final void setResultRank(int i) {
        this.resultRank = i;
    }

    public final String getResultName() {
        return this.resultName;
    }

    public final void setResultName(String str) {
        this.resultName = str;
    }

    public final int getResultScore() {
        return this.resultScore;
    }

    public final void setResultScore(int i) {
        this.resultScore = i;
    }

    public final int getResultFan() {
        return this.resultFan;
    }

    public final void setResultFan(int i) {
        this.resultFan = i;
    }

    public final int getResultGain() {
        return this.resultGain;
    }

    public final void setResultGain(int i) {
        this.resultGain = i;
    }

    public final int getResultBonus() {
        return this.resultBonus;
    }

    public final void setResultBonus(int i) {
        this.resultBonus = i;
    }
}
