/*
 * Creator that reads a CallRejectInfo from a Parcel or allocates a null-filled array of the given
 * size.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallRejectInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new CallRejectInfo(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new CallRejectInfo[size];
    }
}
