/*
 * Large mutable snapshot of a table during play, covering room name, code and password; wall,
 * draw, tile, hand and meld counts; pong and kong totals; seat, round, dealer and banker data;
 * limits, timers and speed; display text; and a table Bitmap. Each accessor reads or writes a
 * single field, so the class holds no rule between fields. Fields start at 0 or null and change
 * only when their setters run.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class TableState {
    private String roomName;
    /**
     * The wall count and draw count are separate ints, and setDrawCount does not lower wallCount;
     * a caller that wants them to move together, such as wall 83 to 82 while draws go from 1 to 2,
     * must set both.
     */
    private int wallCount;
    private String nickname;
    private int drawCount;
    private int tileCount;
    private int handCount;
    private int meldCount;
    /**
     * The flower limit is not enforced against flowerTiles here; a flowerTiles value above the
     * limit is stored as given.
     */
    private int flowerLimit;
    private int seatCount;
    /**
     * The pong and kong totals are stored independently of the meld count; setting them does not
     * update meldCount.
     */
    private int pongTotal;
    private int kongTotal;
    private String roomCode;
    /**
     * roundIndex and roundNumber are separate fields, so setRoundIndex leaves roundNumber
     * unchanged, and maxRounds is not compared with either.
     */
    private int roundIndex;
    /**
     * The room password is held as a plain String alongside the room code.
     */
    private String roomPassword;
    private int discardLimit;
    /**
     * Stored as given, so negative deltas are allowed.
     */
    private int scoreDelta;
    private int maxRounds;
    private int actionStep;
    /**
     * bonusTiles and flowerTiles are distinct fields, each with its own accessors; writing one
     * does not affect the other.
     */
    private int bonusTiles;
    /**
     * seatId and seatCount are independent ints, and nothing checks that an id falls below the
     * count, so seat 4 with a count of 4 is accepted.
     */
    private int seatId;
    private int roundNumber;
    private int comboCount;
    private int winStreak;
    /**
     * banker and dealerSeat are written by different setters, so the two can differ.
     */
    private int banker;
    /**
     * Held by reference, so the caller shares this Bitmap with the snapshot.
     */
    private Bitmap tableBitmap;
    private String tableTitle;
    private String tableNote;
    private String tableTag;
    private int dealerSeat;
    private int handLimit;
    /**
     * Stored only as a String; nothing here loads the avatar or checks the value.
     */
    private String avatarUrl;
    /**
     * The turn timer is a plain int whose unit is not defined in this class.
     */
    private int turnTimer;
    private int flowerTiles;
    /**
     * The speed level is not range-checked; any int is stored.
     */
    private int speedLevel;

    public final int getBonusTiles() {
        return this.bonusTiles;
    }

    public final void setBonusTiles(int bonusTiles) {
        this.bonusTiles = bonusTiles;
    }

    public final int getFlowerTiles() {
        return this.flowerTiles;
    }

    public final void setFlowerTiles(int flowerTiles) {
        this.flowerTiles = flowerTiles;
    }

    public final int getSeatId() {
        return this.seatId;
    }

    public final void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final int getSpeedLevel() {
        return this.speedLevel;
    }

    public final void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public final int getRoundNumber() {
        return this.roundNumber;
    }

    public final void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    public final void setDealerSeat(int i) {
        this.dealerSeat = i;
    }

    public final int getComboCount() {
        return this.comboCount;
    }

    public final void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    public final int getWinStreak() {
        return this.winStreak;
    }

    public final void setWinStreak(int winStreak) {
        this.winStreak = winStreak;
    }

    public final int getBanker() {
        return this.banker;
    }

    public final void setBanker(int banker) {
        this.banker = banker;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String str) {
        this.nickname = str;
    }

    public final String getRoomName() {
        return this.roomName;
    }

    public final void setWallCount(int i) {
        this.wallCount = i;
    }

    public final void setRoomName(String str) {
        this.roomName = str;
    }

    public final Bitmap getTableBitmap() {
        return this.tableBitmap;
    }

    public final void setDrawCount(int i) {
        this.drawCount = i;
    }

    public final void setTableBitmap(Bitmap bitmap) {
        this.tableBitmap = bitmap;
    }

    public final String getTableTitle() {
        return this.tableTitle;
    }

    public final void setTableTitle(String str) {
        this.tableTitle = str;
    }

    public final void setTableNote(String str) {
        this.tableNote = str;
    }

    public final String getTableTag() {
        return this.tableTag;
    }

    public final void setTableTag(String str) {
        this.tableTag = str;
    }

    public final int getWallCount() {
        return this.wallCount;
    }

    public final int getDrawCount() {
        return this.drawCount;
    }

    public final void setTileCount(int i) {
        this.tileCount = i;
    }

    public final void setHandCount(int i) {
        this.handCount = i;
    }

    public final void setMeldCount(int i) {
        this.meldCount = i;
    }

    public final int getFlowerLimit() {
        return this.flowerLimit;
    }

    public final void setFlowerLimit(int i) {
        this.flowerLimit = i;
    }

    public final void setSeatCount(int i) {
        this.seatCount = i;
    }

    public final int getSeatCount() {
        return this.seatCount;
    }

    public final void setPongTotal(int i) {
        this.pongTotal = i;
    }

    public final int getPongTotal() {
        return this.pongTotal;
    }

    public final void setKongTotal(int i) {
        this.kongTotal = i;
    }

    public final int getKongTotal() {
        return this.kongTotal;
    }

    public final void setRoomCode(String str) {
        this.roomCode = str;
    }

    public final void setRoundIndex(int i) {
        this.roundIndex = i;
    }

    public final void setRoomPassword(String str) {
        this.roomPassword = str;
    }

    public final void setTurnTimer(int i) {
        this.turnTimer = i;
    }

    public final int getTurnTimer() {
        return this.turnTimer;
    }

    public final void setDiscardLimit(int i) {
        this.discardLimit = i;
    }

    public final int getDiscardLimit() {
        return this.discardLimit;
    }

    public final void setHandLimit(int i) {
        this.handLimit = i;
    }

    public final int getHandLimit() {
        return this.handLimit;
    }

    public final void setScoreDelta(int i) {
        this.scoreDelta = i;
    }

    public final int getScoreDelta() {
        return this.scoreDelta;
    }

    public final void setMaxRounds(int i) {
        this.maxRounds = i;
    }

    public final int getMaxRounds() {
        return this.maxRounds;
    }

    public final void setActionStep(int i) {
        this.actionStep = i;
    }

    public final int getActionStep() {
        return this.actionStep;
    }
}
