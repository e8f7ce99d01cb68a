/*
 * Receives result callbacks on the listener's side and calls the subclass's onResult or onError.
 * Codes 1 and 2 match StatResultListenerProxy. Nothing is written to reply for them, since the
 * proxy sends them one-way.
 */
package com.yy.sdk.stat;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StatResultListenerStub extends Binder implements IStatResultListener {
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.yy.sdk.stat.IStatResultListener");
                onResult();
                return true;
            case 2:
                data.enforceInterface("com.yy.sdk.stat.IStatResultListener");
                onError(data.readInt());
                return true;
            case 1598968902:
                reply.writeString("com.yy.sdk.stat.IStatResultListener");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
