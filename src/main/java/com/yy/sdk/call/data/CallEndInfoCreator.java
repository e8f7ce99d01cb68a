/*
 * Creator behind CallEndInfo.CREATOR: reads one instance from a Parcel, or makes a null-filled
 * array of the given length.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallEndInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new CallEndInfo(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new CallEndInfo[size];
    }
}
