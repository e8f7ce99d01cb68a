/*
 * Client side of the ILinkd Binder interface: each StatusInfo method writes the descriptor token
 * and its arguments into a pooled Parcel, then calls transact on the remote binder with a fixed
 * code from 1 to 11 that BaseLinkdManager.onTransact dispatches on. Methods that return a value
 * wait for a reply, rethrow any remote exception through readException, and decode an int. The
 * others pass no reply parcel and flag 1, Binder's one-way flag, so they return without waiting.
 * Each method recycles the Parcels it obtained in a finally block.
 */
package com.yy.sdk.linkd;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.service.ResultListener;

final class StatusInfoProxy implements StatusInfo {
    /**
     * The binder passed in by asInterface; all calls go through it, and asBinder hands it back
     * unchanged.
     */
    private IBinder remote;

    StatusInfoProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * Round trip with code 1: readException comes first because the stub writes its no-exception
     * marker before the int result.
     */
    public final int getConnState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            this.remote.transact(1, _data, _reply, 0);
            _reply.readException();
            int _result = _reply.readInt();
            return _result;
        } finally {
            // Both parcels are recycled even when transact or readException throws, which returns
            // them to the pool.
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * A null listener is written as a null binder rather than rejected.
     */
    public final void connectWithCallback(ResultListener resultListener) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            if (resultListener != null) {
                iBinder = resultListener.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            // No reply parcel is passed, so only _data is obtained and recycled here.
            this.remote.transact(2, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public final void disconnect() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            this.remote.transact(3, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Any nonzero reply int reads as true, matching the stub's 1 or 0 encoding.
     */
    public final boolean isSleeping() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean _result;
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            this.remote.transact(4, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = true;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public final boolean isConnected() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean _result;
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            this.remote.transact(5, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = true;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public final boolean sendBytes(byte[] buf) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean _result;
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            // writeByteArray stores the length before the bytes, which createByteArray on the stub
            // side reads back.
            _data.writeByteArray(buf);
            this.remote.transact(6, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = true;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public final boolean sendBytesTagged(byte[] buf, int tag) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            boolean _result;
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            // Array first, then tag: the stub reads them in exactly this order, so swapping these
            // writes would corrupt both values.
            _data.writeByteArray(buf);
            _data.writeInt(tag);
            this.remote.transact(7, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = true;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * The uri goes before the handler binder, which is the order cases 8 to 11 of the stub read
     * them in.
     */
    public final void registerUriHandler(int uri, UriDataHandler handler) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            _data.writeInt(uri);
            // Only the handler's binder crosses the process boundary; the stub turns it back into
            // a UriDataHandler with UriHandler.asInterface.
            if (handler != null) {
                iBinder = handler.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.remote.transact(8, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Code 9 uses the same layout as code 8.
     */
    public final void unregisterUriHandler(int uri, UriDataHandler handler) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            _data.writeInt(uri);
            if (handler != null) {
                iBinder = handler.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.remote.transact(9, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Same layout as registerUriHandler, under code 10, for a WrapUriDataHandler.
     */
    public final void registerWrapUriHandler(int uri, WrapUriDataHandler handler) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            _data.writeInt(uri);
            if (handler != null) {
                iBinder = handler.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.remote.transact(10, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Code 11 mirrors code 10, with the same uri-then-binder layout.
     */
    public final void unregisterWrapUriHandler(int uri, WrapUriDataHandler handler) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.ILinkd");
            _data.writeInt(uri);
            if (handler != null) {
                iBinder = handler.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.remote.transact(11, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
