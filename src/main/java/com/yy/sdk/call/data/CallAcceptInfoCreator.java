/*
 * Parcelable creator that builds a CallAcceptInfo from a Parcel through its two-argument
 * constructor and returns null-filled arrays of the requested size.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallAcceptInfoCreator implements Parcelable.Creator {
        public final Object createFromParcel(Parcel in) {
            return new CallAcceptInfo(in, (byte) 0);
        }

        public final Object[] newArray(int size) {
            return new CallAcceptInfo[size];
        }
    }
