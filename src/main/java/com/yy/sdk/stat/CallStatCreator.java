/*
 * Rebuilds CallStat objects from a Parcel for Binder calls, and allocates CallStat arrays of the
 * requested size.
 */
package com.yy.sdk.stat;

import android.os.Parcel;
import android.os.Parcelable;

final class CallStatCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new CallStat(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new CallStat[size];
    }
}
