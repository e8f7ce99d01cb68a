/*
 * Receiving side of WrapUriDataHandler: a subclass supplies sendData, and onTransact unpacks
 * transaction 1 in the order the proxy wrote it.
 */
package com.yy.sdk.linkd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WrapUriDataHandlerStub extends Binder implements WrapUriDataHandler {
    /**
     * Returns null for null, the local object when the binder lives in this process, and a new
     * WrapUriDataHandlerProxy otherwise.
     */
    public static WrapUriDataHandler asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.yy.sdk.linkd.IWrapUriDataHandler");
        if (iin == null || !(iin instanceof WrapUriDataHandler)) {
            return new WrapUriDataHandlerProxy(obj);
        }
        return (WrapUriDataHandler) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // enforceInterface rejects a parcel whose token is not this interface name.
                data.enforceInterface("com.yy.sdk.linkd.IWrapUriDataHandler");
                sendData(data.readInt(), data.createByteArray());
                return true;
            // Answers this code by writing the interface name into reply.
            case 1598968902:
                reply.writeString("com.yy.sdk.linkd.IWrapUriDataHandler");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
