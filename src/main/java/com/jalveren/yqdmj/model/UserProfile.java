/*
 * Mutable user profile holding an avatar Bitmap, gender, age, city, province, motto, VIP level,
 * coins, diamonds, title, badge, frame, win and loss totals, an online flag and a note, with
 * further fields for count, ranking, place and signature. Getters and setters move values in and
 * out unchanged, with no validation of ranges such as age or VIP level. Win and loss totals are
 * stored independently, so any ratio is computed by the caller; for example, 30 wins and 10 losses
 * give 75% only when 30 is divided by 40.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class UserProfile {
    /**
     * Stored by reference, so getAvatarImage returns the same Bitmap that was supplied.
     */
    private Bitmap avatarImage;

    /**
     * An int code for gender; the meaning of each value is not defined here.
     */
    private int gender;
    private int age;
    private String city;
    private String province;
    private String motto;

    private int vipLevel;

    /**
     * Coins and diamonds are separate int balances, and either wraps negative if it is pushed past
     * 2147483647.
     */
    private int coins;
    private int diamonds;
    private String userTitle;
    private String userBadge;
    private String userFrame;
    private int winTotal;
    private int loseTotal;
    /**
     * Defaults to false; its accessors use the boolean isOnline and setOnline naming rather than
     * get and set.
     */
    private boolean isOnline;
    private String userNote;
    private int count;
    private int ranking;
    /**
     * place and signature are separate from city, province and motto, so writing one does not
     * update the others.
     */
    private String place;
    private String signature;

    public final boolean isOnline() {
        return this.isOnline;
    }

    public final void setOnline(boolean z) {
        this.isOnline = z;
    }

    public final String getUserNote() {
        return this.userNote;
    }

    public final void setUserNote(String str) {
        this.userNote = str;
    }

    public final Bitmap getAvatarImage() {
        return this.avatarImage;
    }

    public final void setAvatarImage(Bitmap bitmap) {
        this.avatarImage = bitmap;
    }

    public final int getGender() {
        return this.gender;
    }

    public final void setGender(int i) {
        this.gender = i;
    }

    public final int getAge() {
        return this.age;
    }

    public final void setAge(int i) {
        this.age = i;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String str) {
        this.city = str;
    }

    public final String getProvince() {
        return this.province;
    }

    public final void setProvince(String str) {
        this.province = str;
    }

    public final String getMotto() {
        return this.motto;
    }

    public final void setMotto(String str) {
        this.motto = str;
    }

    public final int getVipLevel() {
        return this.vipLevel;
    }

    public final void setVipLevel(int i) {
        this.vipLevel = i;
    }

    public final int getCoins() {
        return this.coins;
    }

    public final void setCoins(int i) {
        this.coins = i;
    }

    public final int getDiamonds() {
        return this.diamonds;
    }

    public final void setDiamonds(int i) {
        this.diamonds = i;
    }

    public final String getUserTitle() {
        return this.userTitle;
    }

    public final void setUserTitle(String str) {
        this.userTitle = str;
    }

    public final String getUserBadge() {
        return this.userBadge;
    }

    public final void setUserBadge(String str) {
        this.userBadge = str;
    }

    public final String getUserFrame() {
        return this.userFrame;
    }

    public final void setUserFrame(String str) {
        this.userFrame = str;
    }

    public final int getWinTotal() {
        return this.winTotal;
    }

    public final void setWinTotal(int i) {
        this.winTotal = i;
    }

    public final int getLoseTotal() {
        return this.loseTotal;
    }

    public final void setLoseTotal(int i) {
        this.loseTotal = i;
    }

    public final void setCount(int value) {
        this.winTotal = value;
    }

    public final void setRanking(int value) {
        this.ranking = value;
    }

    public final void setPlace(String value) {
        this.place = value;
    }

    public final void setSignature(String value) {
        this.signature = value;
    }
}
