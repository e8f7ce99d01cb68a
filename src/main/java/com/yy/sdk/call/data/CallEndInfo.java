/*
 * Parcelable record of how a call ended. writeToParcel and the private parcel constructor move its
 * five fields in the same fixed order, and CREATOR rebuilds it through the package-private
 * constructor.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话挂断信息
 */
public class CallEndInfo implements Parcelable {

    public int ssrcId;
    public int fromUid;
    public boolean answered;
    public int reason;
    public long timestamp;// 当前挂断时间

    CallEndInfo(Parcel in, byte unused) {
        this(in);
    }

    public CallEndInfo() {
    }

    private CallEndInfo(Parcel in) {
        ssrcId = in.readInt();
        fromUid = in.readInt();
        // answered travels as an int that is written as 1 or 0; on reading, any positive value
        // becomes true.
        answered = in.readInt() > 0;
        reason = in.readInt();
        timestamp = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ssrcId);
        dest.writeInt(fromUid);
        dest.writeInt(answered ? 1 : 0);
        dest.writeInt(reason);
        dest.writeLong(timestamp);
    }

    public static final Parcelable.Creator CREATOR = new CallEndInfoCreator();

}
