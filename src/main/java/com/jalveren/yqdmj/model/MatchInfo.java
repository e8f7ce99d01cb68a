/*
 * Mutable record for one match, holding an id, a name, round text, a state code, a rank and a
 * banner Bitmap. The round is a String rather than a number, so it cannot be compared or
 * incremented arithmetically without parsing. Every setter writes its field directly, with no
 * validation.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class MatchInfo {
    /**
     * Held by reference, so callers share the same Bitmap instance that was passed in.
     */
    private Bitmap matchBanner;

    private int matchId;
    private String matchName;
    private String matchRound;
    private int matchState;

    /**
     * Stored as given; no check ties the rank to a player count or keeps it above 0.
     */
    private int matchRank;

    public final int getMatchRank() {
        return this.matchRank;
    }

    public final void setMatchRank(int i) {
        this.matchRank = i;
    }

    public final Bitmap getMatchBanner() {
        return this.matchBanner;
    }

    public final void setMatchBanner(Bitmap bitmap) {
        this.matchBanner = bitmap;
    }

    public final int getMatchId() {
        return this.matchId;
    }

    public final void setMatchId(int i) {
        this.matchId = i;
    }

    public final String getMatchName() {
        return this.matchName;
    }

    public final void setMatchName(String str) {
        this.matchName = str;
    }

    public final String getMatchRound() {
        return this.matchRound;
    }

    public final void setMatchRound(String str) {
        this.matchRound = str;
    }

    public final void setMatchState(int i) {
        this.matchState = i;
    }
}
