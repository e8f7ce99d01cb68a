/*
 * Holds a peer's reject report, with the reason as a plain int, and copies it to and from a Parcel
 * in the fixed order fromUid, reason, ssrcId, timestamp.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对方拒接信息
 */
public class CallRejectInfo implements Parcelable {

    public int fromUid;
    public int reason;
    public int ssrcId;
    public long timestamp;

    CallRejectInfo(Parcel in, byte unused) {
        this(in);
    }

    public CallRejectInfo() {
    }

    private CallRejectInfo(Parcel in) {
        fromUid = in.readInt();
        reason = in.readInt();
        ssrcId = in.readInt();
        timestamp = in.readLong();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fromUid);
        dest.writeInt(reason);
        dest.writeInt(ssrcId);
        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator CREATOR = new CallRejectInfoCreator();
}
