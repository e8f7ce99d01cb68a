/*
 * Sends result callbacks back to the process that registered the listener. Both calls are one-way
 * transacts (flag 1) with no reply parcel, so the service does not wait for the listener. onResult
 * uses code 1; onError uses code 2 followed by the error int.
 */
package com.yy.sdk.stat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class StatResultListenerProxy implements IStatResultListener {
    private IBinder remote;

    StatResultListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return this.remote;
    }

    public final void onResult() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.stat.IStatResultListener");
            this.remote.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    public final void onError(int error) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.stat.IStatResultListener");
            data.writeInt(error);
            this.remote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
