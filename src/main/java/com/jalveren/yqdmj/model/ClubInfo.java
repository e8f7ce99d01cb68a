/*
 * Mutable data holder for one club, with a numeric id and member count, text fields for name,
 * notice, owner and region, and a badge Bitmap. Every setter stores its argument as given, so the
 * object keeps no rule between fields; the member count, for instance, is not tied to any list of
 * members.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class ClubInfo {
    /**
     * Held by reference, so the caller keeps ownership and any later change to the Bitmap is
     * visible through getClubBadge.
     */
    private Bitmap clubBadge;

    private int clubId;
    private String clubName;
    private String clubNotice;
    /**
     * Plain int with no lower bound; nothing here stops a negative count from being stored.
     */
    private int clubMemberCount;
    private String clubOwner;
    private String clubRegion;

    public final Bitmap getClubBadge() {
        return this.clubBadge;
    }

    public final void setClubBadge(Bitmap bitmap) {
        this.clubBadge = bitmap;
    }

    public final int getClubId() {
        return this.clubId;
    }

    public final void setClubId(int i) {
        this.clubId = i;
    }

    public final String getClubName() {
        return this.clubName;
    }

    public final void setClubName(String str) {
        this.clubName = str;
    }

    public final String getClubNotice() {
        return this.clubNotice;
    }

    public final void setClubNotice(String str) {
        this.clubNotice = str;
    }

    public final int getClubMemberCount() {
        return this.clubMemberCount;
    }

    public final void setClubMemberCount(int i) {
        this.clubMemberCount = i;
    }

    public final String getClubOwner() {
        return this.clubOwner;
    }

    public final void setClubOwner(String str) {
        this.clubOwner = str;
    }

    public final String getClubRegion() {
        return this.clubRegion;
    }

    public final void setClubRegion(String str) {
        this.clubRegion = str;
    }
}
