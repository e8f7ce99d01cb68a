/*
 * Client side of the IYYClient Binder interface. Each method writes the interface token and its
 * arguments into a Parcel in the order YYClientStub.onTransact reads them, and transacts with that
 * method's code (1 to 13). Two-way calls pass flag 0, read any remote exception, then read the
 * result. Calls passing flag 1 (FLAG_ONEWAY) send no reply Parcel and return without waiting, so
 * failures inside the service are not reported back.
 */
package com.yy.sdk.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.config.AccountInfo;
import com.yy.sdk.config.ConfigStub;
import com.yy.sdk.call.ICallManager;
import com.yy.sdk.call.CallManagerStub;
import com.yy.sdk.lbs.ILbs;
import com.yy.sdk.lbs.LbsStub;
import com.yy.sdk.linkd.BaseLinkdManager;
import com.yy.sdk.linkd.StatusInfo;
import com.yy.sdk.stat.IStatManager;
import com.yy.sdk.stat.StatManagerStub;

final class YYClientProxy implements SdkBinderInterface {
    /**
     * The service-side binder that every transaction is sent to.
     */
    private IBinder remote;

    YYClientProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        // Returns the remote binder, so the proxy can be written to a Parcel in place of the
        // service.
        return this.remote;
    }

    /**
     * Asks the service for a binder and wraps it with ConfigStub.asInterface; a null binder
     * yields null.
     */
    @Override
    public final AccountInfo getAccountInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            this.remote.transact(1, data, _reply, 0);
            // Rethrows any exception the stub recorded instead of writeNoException, before the
            // reply is read.
            _reply.readException();
            AccountInfo asInterface = ConfigStub.asInterface(_reply.readStrongBinder());
            return asInterface;
        } finally {
            _reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final ILbs getLbs() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            this.remote.transact(2, data, _reply, 0);
            _reply.readException();
            // The stub writes a binder or null; asInterface turns it back into a local object or a
            // proxy.
            ILbs asInterface = LbsStub.asInterface(_reply.readStrongBinder());
            return asInterface;
        } finally {
            _reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final StatusInfo getStatusInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            this.remote.transact(3, data, _reply, 0);
            _reply.readException();
            // A status object is reconstructed from the returned binder by
            // BaseLinkdManager.asInterface.
            StatusInfo asInterface = BaseLinkdManager.asInterface(_reply.readStrongBinder());
            return asInterface;
        } finally {
            _reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IStatManager getStatManager() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            this.remote.transact(4, data, _reply, 0);
            _reply.readException();
            IStatManager asInterface = StatManagerStub.asInterface(_reply.readStrongBinder());
            return asInterface;
        } finally {
            _reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final ICallManager getCallManager() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            this.remote.transact(5, data, _reply, 0);
            _reply.readException();
            ICallManager asInterface = CallManagerStub.asInterface(_reply.readStrongBinder());
            return asInterface;
        } finally {
            _reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void login(String appId, String appSecret, int lbsIndex, int authCode, String name, String sessionToken, SdkClientListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            _data.writeString(appId);
            _data.writeString(appSecret);
            _data.writeInt(lbsIndex);
            _data.writeInt(authCode);
            _data.writeString(name);
            _data.writeString(sessionToken);
            // The listener travels as its binder, and null is written when no listener is given;
            // the stub rebuilds it on the other side.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Flag 1 makes this call one-way, so the caller does not wait and no reply is read.
            this.remote.transact(6, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void release() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            this.remote.transact(7, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void setKeepBackground(boolean keepBackground, String broadcastAction) throws RemoteException {
        // The boolean is sent as an int, 1 for true and 0 for false, because the stub reads it
        // with readInt.
        int i = 1;
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            if (!keepBackground) {
                i = 0;
            }
            _data.writeInt(i);
            _data.writeString(broadcastAction);
            // Sent one-way like login; the broadcast action string follows the flag in the Parcel.
            this.remote.transact(8, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final boolean isKeepBackground() throws RemoteException {
        boolean _result = false;
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            this.remote.transact(9, data, _reply, 0);
            _reply.readException();
            // Any nonzero int counts as true, matching the 1 or 0 the stub writes.
            if (_reply.readInt() != 0) {
                _result = true;
            }
            return _result;
        } finally {
            _reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int sendTransparentMsg(String userId, String msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            data.writeString(userId);
            data.writeString(msg);
            this.remote.transact(10, data, _reply, 0);
            _reply.readException();
            // The message id returned by the service's sendTransparentMsg.
            int _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setDebug(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            // Encoded as 1 or 0; the stub treats any nonzero value as true.
            _data.writeInt(enabled ? 1 : 0);
            this.remote.transact(11, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void queryUser(String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            _data.writeString(user);
            this.remote.transact(12, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void queryAppUsers(int[] uids, AppUserQueryListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.service.IYYClient");
            // A null array is written as length -1, which createIntArray on the stub side reads
            // back as null.
            _data.writeIntArray(uids);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.remote.transact(13, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
