/*
 * Parcelable creator for CallStartUIInfo: constructs one from a Parcel, or returns a null-filled
 * array of the given length.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallStartUIInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new CallStartUIInfo(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new CallStartUIInfo[size];
    }
}
