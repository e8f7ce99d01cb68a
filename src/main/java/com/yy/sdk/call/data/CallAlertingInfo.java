/*
 * Holds a peer's ringing report and copies it to and from a Parcel. Values are read back by
 * position, so the constructor and writeToParcel must keep the same order, with the long timestamp
 * fifth and the int version last.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对方振铃信息
 */
public class CallAlertingInfo implements Parcelable {

    public int fromUid;
    public int platform;
    public int retryCount;
    public int ssrcId;
    public long timestamp;
    public int version;

    CallAlertingInfo(Parcel in, byte unused) {
        this(in);
    }

    public CallAlertingInfo() {
    }

    private CallAlertingInfo(Parcel in) {
        fromUid = in.readInt();
        platform = in.readInt();
        retryCount = in.readInt();
        ssrcId = in.readInt();
        // Read as a long because writeToParcel writes it with writeLong; a type mismatch here
        // would shift every later field.
        timestamp = in.readLong();
        version = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fromUid);
        dest.writeInt(platform);
        dest.writeInt(retryCount);
        dest.writeInt(ssrcId);
        dest.writeLong(timestamp);
        dest.writeInt(version);
    }

    public static final Parcelable.Creator CREATOR = new CallAlertingInfoCreator();
}
