/*
 * Parcelable pair of ids plus a free-form map, written and read in the order ssrcId, fromUid,
 * infos.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 双方交换信息
 */
public class CallExChangeInfo implements Parcelable {

    public int ssrcId;
    public int fromUid;
    public Map infos;

    CallExChangeInfo(Parcel in, byte unused) {
        this(in);
    }

    public CallExChangeInfo() {
    }

    private CallExChangeInfo(Parcel in) {
        ssrcId = in.readInt();
        fromUid = in.readInt();
        // infos is always a fresh HashMap after reading, so an unparceled object never has null
        // infos, while one from the no-arg constructor starts with null.
        infos = new HashMap();
        in.readMap(infos, null);

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ssrcId);
        dest.writeInt(fromUid);
        dest.writeMap(infos);
    }

    public static final Parcelable.Creator CREATOR = new CallExChangeInfoCreator();
}
