/*
 * Collects the settings chosen for a room: an id, a title, rule text, a theme, a host, a player
 * limit, a time limit, a base score, a fan limit, a bet amount and a level. Each setter writes its
 * field unchanged, so limits such as maxPlayers or fanLimit are neither enforced nor range-checked
 * here, and any check belongs to the code that reads them.
 */
package com.jalveren.yqdmj.model;

public final class RoomSettings {
    private int roomId;

    private String roomTitle;

    private String roomRule;
    /**
     * Stored as given; a value of 0 or a negative number is accepted.
     */
    private int maxPlayers;
    private String roomTheme;
    private String roomHost;

    /**
     * The unit of the time limit is not fixed by this class; it is a plain int that starts at 0.
     */
    private int timeLimit;
    /**
     * The base score and bet amount are independent ints, and nothing here combines them into a
     * stake.
     */
    private int baseScore;
    private int fanLimit;
    private int betAmount;
    private int roomLevel;

    public final void setRoomId(int i) {
        this.roomId = i;
    }

    public final String getRoomTitle() {
        return this.roomTitle;
    }

    public final void setRoomTitle(String str) {
        this.roomTitle = str;
    }

    public final String getRoomRule() {
        return this.roomRule;
    }

    public final void setRoomRule(String str) {
        this.roomRule = str;
    }

    public final int getMaxPlayers() {
        return this.maxPlayers;
    }

    public final void setMaxPlayers(int i) {
        this.maxPlayers = i;
    }

    public final String getRoomTheme() {
        return this.roomTheme;
    }

    public final void setRoomTheme(String str) {
        this.roomTheme = str;
    }

    public final String getRoomHost() {
        return this.roomHost;
    }

    public final void setRoomHost(String str) {
        this.roomHost = str;
    }

    public final int getTimeLimit() {
        return this.timeLimit;
    }

    public final void setTimeLimit(int i) {
        this.timeLimit = i;
    }

    public final int getBaseScore() {
        return this.baseScore;
    }

    public final void setBaseScore(int i) {
        this.baseScore = i;
    }

    public final int getFanLimit() {
        return this.fanLimit;
    }

    public final void setFanLimit(int i) {
        this.fanLimit = i;
    }

    public final int getBetAmount() {
        return this.betAmount;
    }

    public final void setBetAmount(int i) {
        this.betAmount = i;
    }

    public final int getRoomLevel() {
        return this.roomLevel;
    }

    public final void setRoomLevel(int i) {
        this.roomLevel = i;
    }
}
