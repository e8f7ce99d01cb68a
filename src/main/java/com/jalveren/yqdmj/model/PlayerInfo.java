/*
 * Mutable profile of one player, holding an id, name, title, region, sign text, group, level,
 * score, rank and gold, plus an avatar Bitmap. Each getter and setter reads or writes its matching
 * field directly, with no checks for null strings or negative numbers. The numeric fields are
 * ints, so gold or score wraps to a negative value if a caller keeps adding past 2147483647.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class PlayerInfo {
    /**
     * Held by reference; the caller that supplied the avatar still shares the same Bitmap object.
     */
    private Bitmap playerAvatar;

    private int playerId;
    private String playerName;
    private String playerTitle;
    private String playerRegion;
    /**
     * A plain int with no range check, so a level of 0 or below is accepted.
     */
    private int playerLevel;
    private String playerSign;
    private int playerScore;
    private int playerRank;
    private String playerGroup;
    private int playerGold;
    /**
     * Separate from playerLevel: setLevel writes this field while setPlayerLevel writes
     * playerLevel, so the two can hold different values.
     */
    private int level;
    private int item;

    public final Bitmap getPlayerAvatar() {
        return this.playerAvatar;
    }

    public final void setPlayerAvatar(Bitmap bitmap) {
        this.playerAvatar = bitmap;
    }

    public final int getPlayerId() {
        return this.playerId;
    }

    public final void setPlayerId(int i) {
        this.playerId = i;
    }

    public final String getPlayerName() {
        return this.playerName;
    }

    public final void setPlayerName(String str) {
        this.playerName = str;
    }

    public final String getPlayerTitle() {
        return this.playerTitle;
    }

    public final void setPlayerTitle(String str) {
        this.playerTitle = str;
    }

    public final String getPlayerRegion() {
        return this.playerRegion;
    }

    public final void setPlayerRegion(String str) {
        this.playerRegion = str;
    }

    public final int getPlayerLevel() {
        return this.playerLevel;
    }

    public final void setPlayerLevel(int i) {
        this.playerLevel = i;
    }

    public final String getPlayerSign() {
        return this.playerSign;
    }

    public final void setPlayerSign(String str) {
        this.playerSign = str;
    }

    public final int getPlayerScore() {
        return this.playerScore;
    }

    public final void setPlayerScore(int i) {
        this.playerScore = i;
    }

    public final int getPlayerRank() {
        return this.playerRank;
    }

    public final void setPlayerRank(int i) {
        this.playerRank = i;
    }

    public final String getPlayerGroup() {
        return this.playerGroup;
    }

    public final void setPlayerGroup(String str) {
        this.playerGroup = str;
    }

    public final int getPlayerGold() {
        return this.playerGold;
    }

    public final void setPlayerGold(int i) {
        this.playerGold = i;
    }

    public final void setLevel(int value) {
        this.level = value;
    }

    public final void setItem(int value) {
        this.item = value;
    }
}
