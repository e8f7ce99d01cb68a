/*
 * Mutable description of a room for display, with seat count and capacity as ints; owner name,
 * description, status, tag, address and creator as strings; a cover Bitmap; and a locked flag.
 * Every setter stores its argument directly, so nothing keeps seats within capacity or ties the
 * owner name to the creator. The status is free text rather than a code, so any test on it depends
 * on exact string equality.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class RoomInfo {
    /**
     * Kept separate from roomCapacity; no code here checks that the seat count stays at or below
     * capacity, so a seat count of 6 with a capacity of 4 is stored as given.
     */
    private int roomSeats;

    private String roomOwnerName;
    private String roomDesc;
    private String roomStatus;
    private String roomTag;
    private String roomAddress;
    private String roomCreator;
    private int roomCapacity;

    /**
     * Held by reference, so the caller and this object share one Bitmap.
     */
    private Bitmap roomCover;

    /**
     * Defaults to false until setRoomLocked(true) is called.
     */
    private boolean roomLocked;

    public final int getRoomSeats() {
        return this.roomSeats;
    }

    public final void setRoomSeats(int i) {
        this.roomSeats = i;
    }

    public final String getRoomOwnerName() {
        return this.roomOwnerName;
    }

    public final void setRoomOwnerName(String str) {
        this.roomOwnerName = str;
    }

    public final String getRoomDesc() {
        return this.roomDesc;
    }

    public final void setRoomDesc(String str) {
        this.roomDesc = str;
    }

    public final String getRoomStatus() {
        return this.roomStatus;
    }

    public final void setRoomStatus(String str) {
        this.roomStatus = str;
    }

    public final Bitmap getRoomCover() {
        return this.roomCover;
    }

    public final void setRoomCover(Bitmap bitmap) {
        this.roomCover = bitmap;
    }

    public final String getRoomTag() {
        return this.roomTag;
    }

    public final void setRoomTag(String str) {
        this.roomTag = str;
    }

    public final boolean getRoomLocked() {
        return this.roomLocked;
    }

    public final void setRoomLocked(boolean z) {
        this.roomLocked = z;
    }

    public final String getRoomAddress() {
        return this.roomAddress;
    }

    public final void setRoomAddress(String str) {
        this.roomAddress = str;
    }

    public final String getRoomCreator() {
        return this.roomCreator;
    }

    public final void setRoomCreator(String str) {
        this.roomCreator = str;
    }

    public final int getRoomCapacity() {
        return this.roomCapacity;
    }

    public final void setRoomCapacity(int i) {
        this.roomCapacity = i;
    }
}
