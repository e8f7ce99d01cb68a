/*
 * One scoreboard row, holding a nickname, win and loss scores, a total and a rank. The total is
 * set on its own rather than computed from win and loss, so changing either of those leaves the
 * total as it was until setScoreTotal is called.
 */
package com.jalveren.yqdmj.model;

public final class ScoreBoard {
    private String playerNick;
    private int scoreWin;
    private int scoreLose;
    private int scoreTotal;

    private int scoreRank;

    public final String getPlayerNick() {
        return this.playerNick;
    }

    public final void setPlayerNick(String str) {
        this.playerNick = str;
    }

    public final int getScoreWin() {
        return this.scoreWin;
    }

    public final void setScoreWin(int i) {
        this.scoreWin = i;
    }

    public final int getScoreLose() {
        return this.scoreLose;
    }

    public final void setScoreLose(int i) {
        this.scoreLose = i;
    }

    public final int getScoreTotal() {
        return this.scoreTotal;
    }

    public final void setScoreTotal(int i) {
        this.scoreTotal = i;
    }

    public final void setScoreRank(int i) {
        this.scoreRank = i;
    }
}
