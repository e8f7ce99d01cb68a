/*
 * Rebuilds CallAlertingInfo objects from a Parcel via the (Parcel, byte) constructor and allocates
 * null-filled typed arrays on request.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallAlertingInfoCreator implements Parcelable.Creator {
        public final Object createFromParcel(Parcel in) {
            return new CallAlertingInfo(in, (byte) 0);
        }

        public final Object[] newArray(int size) {
            return new CallAlertingInfo[size];
        }
    }
