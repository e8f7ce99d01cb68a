/*
 * Describes one seat at a table, with an index, a score, a wind code, a player name, avatar text
 * and an avatar Bitmap. The setters store values as given. The Bitmap and the avatar text are
 * separate fields, so setting one neither clears nor changes the other.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class SeatInfo {
    /**
     * Stored as given; no bound against a seat count is enforced.
     */
    private int seatIndex;

    private int seatScore;
    private String seatName;
    private String seatAvatarText;

    private Bitmap seatAvatar;

    /**
     * An int code for the seat's wind; its range is not checked here.
     */
    private int seatWind;

    public final int getSeatWind() {
        return this.seatWind;
    }

    public final void setSeatWind(int i) {
        this.seatWind = i;
    }

    public final Bitmap getSeatAvatar() {
        return this.seatAvatar;
    }

    public final void setSeatAvatar(Bitmap bitmap) {
        this.seatAvatar = bitmap;
    }

    public final int getSeatIndex() {
        return this.seatIndex;
    }

    public final void setSeatIndex(int i) {
        this.seatIndex = i;
    }

    public final int getSeatScore() {
        return this.seatScore;
    }

    public final void setSeatScore(int i) {
        this.seatScore = i;
    }

    public final String getSeatName() {
        return this.seatName;
    }

    public final void setSeatName(String str) {
        this.seatName = str;
    }

    public final String getSeatAvatarText() {
        return this.seatAvatarText;
    }

    public final void setSeatAvatarText(String str) {
        this.seatAvatarText = str;
    }
}
