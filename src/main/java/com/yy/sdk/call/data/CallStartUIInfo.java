/*
 * Holds what the call screen needs to start, with the peer's name as its only string, and moves it
 * through a Parcel. Reading lives in readFromParcel, which the private constructor calls and which
 * can also refill an existing instance; it must stay in step with writeToParcel field by field.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话界面启动信息
 */
public class CallStartUIInfo implements Parcelable {

    public int busy;
    public int callType;
    public int cpType;
    public int flags;
    public int fromUid;
    public int mediaLevel;
    public int mediaType;
    public int networkType;
    public String peerName;
    public int sessionFlags;
    public int sessionId;
    public int sid;
    public int ssrcId;
    public int version;

    CallStartUIInfo(Parcel in, byte unused) {
        this(in);
    }

    public CallStartUIInfo() {
    }

    private CallStartUIInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Overwrites every field in place from the Parcel's current position, so the Parcel must hold
     * a record written by writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        busy = in.readInt();
        callType = in.readInt();
        cpType = in.readInt();
        flags = in.readInt();
        fromUid = in.readInt();
        mediaLevel = in.readInt();
        mediaType = in.readInt();
        networkType = in.readInt();
        peerName = in.readString();
        sessionFlags = in.readInt();
        sessionId = in.readInt();
        sid = in.readInt();
        ssrcId = in.readInt();
        version = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(busy);
        dest.writeInt(callType);
        dest.writeInt(cpType);
        // The this prefix is needed because the flags parameter shadows the field; without it the
        // Parcel write flags would be sent instead.
        dest.writeInt(this.flags);
        dest.writeInt(fromUid);
        dest.writeInt(mediaLevel);
        dest.writeInt(mediaType);
        dest.writeInt(networkType);
        dest.writeString(peerName);
        dest.writeInt(sessionFlags);
        dest.writeInt(sessionId);
        dest.writeInt(sid);
        dest.writeInt(ssrcId);
        dest.writeInt(version);
    }

    public static final Parcelable.Creator CREATOR = new CallStartUIInfoCreator();
}
