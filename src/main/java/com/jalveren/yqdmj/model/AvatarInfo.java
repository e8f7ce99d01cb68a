/*
 * Mutable holder tying an int avatar id and a name to a Bitmap; each setter stores its argument as
 * given, with no checks, so null strings and any int value are accepted.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class AvatarInfo {
    /**
     * The Bitmap is held by reference, so changes the caller later makes to that same object show
     * through getAvatarBitmap.
     */
    private Bitmap avatarBitmap;

    private int avatarId;

    private String avatarName;

    public final Bitmap getAvatarBitmap() {
        return this.avatarBitmap;
    }

    public final void setAvatarBitmap(Bitmap bitmap) {
        this.avatarBitmap = bitmap;
    }

    public final int getAvatarId() {
        return this.avatarId;
    }

    public final void setAvatarId(int i) {
        this.avatarId = i;
    }

    public final String getAvatarName() {
        return this.avatarName;
    }

    public final void setAvatarName(String str) {
        this.avatarName = str;
    }
}
