/*
 * Creator behind CallExChangeInfo.CREATOR: rebuilds an instance from a Parcel and allocates
 * null-filled arrays of the requested size.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallExChangeInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new CallExChangeInfo(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new CallExChangeInfo[size];
    }
}
