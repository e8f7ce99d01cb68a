/*
 * Parcelable creator that rebuilds PYYMediaServerInfo objects from a Parcel through the
 * constructor taking the parcel and a byte, and allocates typed arrays of them.
 */
package com.yy.sdk.proto.call;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaServerInfoCreator implements Parcelable.Creator {
    MediaServerInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new PYYMediaServerInfo(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PYYMediaServerInfo[size];
    }
}
