/*
 * Mutable record of one friend, holding an int id, a name, a signature text, an int status and an
 * avatar Bitmap. The setters store values unchanged, with no range or null checks.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class FriendInfo {
    private int friendId;

    private String friendName;

    private String friendSign;
    private int friendStatus;

    /**
     * Stored by reference; getFriendAvatar returns the same Bitmap instance that was passed to
     * setFriendAvatar.
     */
    private Bitmap friendAvatar;

    public final int getFriendId() {
        return this.friendId;
    }

    public final void setFriendId(int i) {
        this.friendId = i;
    }

    public final String getFriendName() {
        return this.friendName;
    }

    public final void setFriendName(String str) {
        this.friendName = str;
    }

    public final String getFriendSign() {
        return this.friendSign;
    }

    public final void setFriendSign(String str) {
        this.friendSign = str;
    }

    public final void setFriendStatus(int i) {
        this.friendStatus = i;
    }

    public final Bitmap getFriendAvatar() {
        return this.friendAvatar;
    }

    public final void setFriendAvatar(Bitmap bitmap) {
        this.friendAvatar = bitmap;
    }
}
