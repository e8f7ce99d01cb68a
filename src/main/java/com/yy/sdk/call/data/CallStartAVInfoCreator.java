/*
 * Builds CallStartAVInfo objects from a Parcel via the (Parcel, byte) constructor, and null-filled
 * arrays on request.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallStartAVInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new CallStartAVInfo(in, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new CallStartAVInfo[size];
    }
}
