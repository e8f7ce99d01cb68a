/*
 * Holds the fields of a peer's accept and copies them to and from an Android Parcel. writeToParcel
 * and the private Parcel constructor walk the same seven fields in the same order, six ints then
 * one long, so a change to one must be made in the other as well.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对方接听信息
 */
public class CallAcceptInfo implements Parcelable {

    public int acceptType;
    public int fromUid;
    public int mediaLevel;
    public int networkType;
    public int sessionFlags;
    public int ssrcId;
    public long timestamp;

    /**
     * Package-level entry that only forwards to the private Parcel constructor; the byte argument
     * is ignored and only keeps the two signatures apart.
     */
    CallAcceptInfo(Parcel in, byte unused) {
        this(in);
    }

    public CallAcceptInfo() {
    }

    private CallAcceptInfo(Parcel in) {
        acceptType = in.readInt();
        fromUid = in.readInt();
        mediaLevel = in.readInt();
        networkType = in.readInt();
        sessionFlags = in.readInt();
        ssrcId = in.readInt();
        timestamp = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(acceptType);
        dest.writeInt(fromUid);
        dest.writeInt(mediaLevel);
        dest.writeInt(networkType);
        dest.writeInt(sessionFlags);
        dest.writeInt(ssrcId);
        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator CREATOR = new CallAcceptInfoCreator();
}
