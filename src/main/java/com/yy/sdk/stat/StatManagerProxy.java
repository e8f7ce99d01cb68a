/*
 * Sends IStatManager calls across processes. Each method writes the interface token and its
 * arguments into a pooled Parcel and calls transact synchronously with a fixed code: report 1,
 * reportWithListener 2, save 3, getPendingCount 4. StatManagerStub.onTransact decodes these codes,
 * and readException then rethrows any exception from the remote side. Parcels are recycled in
 * finally, so they return to the pool even when a call throws.
 */
package com.yy.sdk.stat;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class StatManagerProxy implements IStatManager {
    private IBinder remote;

    StatManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return this.remote;
    }

    public final void report(CallStat info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.stat.IStatManager");
            // A leading 1 or 0 tells the stub whether a CallStat parcel follows, so a null
            // argument arrives as null.
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void reportWithListener(CallStat info, IStatResultListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.stat.IStatManager");
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // A null listener is sent as a null binder, which the stub passes on as null.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void save(CallStat info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.stat.IStatManager");
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final int getPendingCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.stat.IStatManager");
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            // The result is read only after readException, matching the stub's writeNoException
            // followed by writeInt.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
