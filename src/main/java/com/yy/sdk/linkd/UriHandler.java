/*
 * Server side of the IUriDataHandler Binder interface: a subclass implements sendUriData, and
 * onTransact unpacks code 1 into that call. asInterface returns the local object when one is
 * registered in this process, and otherwise wraps the binder in UriDataHandlerProxy.
 */
package com.yy.sdk.linkd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UriHandler extends Binder implements UriDataHandler {
    public UriHandler() {
        attachInterface(this, "com.yy.sdk.linkd.IUriDataHandler");
    }

    public static UriDataHandler asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.yy.sdk.linkd.IUriDataHandler");
        if (iin == null || !(iin instanceof UriDataHandler)) {
            return new UriDataHandlerProxy(obj);
        }
        return (UriDataHandler) iin;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.yy.sdk.linkd.IUriDataHandler");
                // Arguments are evaluated left to right, so the parcel is read as int, byte array,
                // int; any nonzero last int becomes true, and no reply is written.
                sendUriData(data.readInt(), data.createByteArray(), data.readInt() != 0);
                return true;
            case 1598968902:
                reply.writeString("com.yy.sdk.linkd.IUriDataHandler");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
