package com.yy.sdk.config;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ConfigProxy implements AccountInfo {
    /**
     * Binder of the remote ConfigStub; asBinder hands it out unchanged so the proxy can be
     * re-wrapped or passed on.
     */
    private IBinder remote;

    ConfigProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int getUid() throws RemoteException {
        // Both parcels come from the pool and are returned in finally, even when transact or
        // readException throws, so no parcel leaks on failure.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must come before any payload, because the stub's enforceInterface checks
            // it first and rejects a caller that sends a different descriptor.
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getUid, data, reply, 0);
            // This must be read before the result: the stub writes a no-exception marker ahead of
            // the value, and a remote exception surfaces here as a local one.
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getName, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public byte[] getCookie() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getCookie, data, reply, 0);
            reply.readException();
            // createByteArray returns null when the stub wrote a null cookie, so callers must
            // handle null.
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isLoggedIn() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_isLoggedIn, data, reply, 0);
            reply.readException();
            // Booleans travel as ints: the stub writes 1 or 0, and any non-zero value reads as
            // true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getAppId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getAppId, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getClientIp() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getClientIp, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getDeviceId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getDeviceId, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void clearUserData() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_clearUserData, data, reply, 0);
            // No result is read, but readException still lets a failure in the remote
            // clearUserData be rethrown here.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isKeepBackground() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_isKeepBackground, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getServerRegion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getServerRegion, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getAuthToken() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ConfigStub.DESCRIPTOR);
            remote.transact(ConfigStub.TRANSACTION_getAuthToken, data, reply, 0);
            reply.readException();
            // Read as a String because the stub writes the token with writeString.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
