/*
 * Server side of the ILinkd Binder interface: a subclass supplies the StatusInfo methods, and
 * onTransact turns each incoming call code into one of them, using the same codes and argument
 * order that StatusInfoProxy writes. The constructor registers this object under the descriptor,
 * so asInterface can hand back the local object without Binder marshalling when caller and service
 * share a process.
 */
package com.yy.sdk.linkd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.service.ResultListenerStub;

public abstract class BaseLinkdManager extends Binder implements StatusInfo {
    public BaseLinkdManager() {
        attachInterface(this, "com.yy.sdk.linkd.ILinkd");
    }

    /**
     * Returns null for a null binder, the object itself when queryLocalInterface finds a local
     * StatusInfo, and otherwise a StatusInfoProxy that marshals every call.
     */
    public static StatusInfo asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.yy.sdk.linkd.ILinkd");
        if (iin == null || !(iin instanceof StatusInfo)) {
            return new StatusInfoProxy(obj);
        }
        return (StatusInfo) iin;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Each handled code first checks the interface token with enforceInterface, which throws when
     * the caller wrote a different descriptor.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean _result;
        int _arg0;
        switch (code) {
            // Codes 1, 4, 5, 6 and 7 write a no-exception marker and then an int result, which the
            // proxy reads back in that order; booleans travel as 1 or 0.
            case 1:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                _arg0 = getConnState();
                reply.writeNoException();
                reply.writeInt(_arg0);
                return true;
            // Codes 2, 3 and 8 to 11 write nothing to reply, matching the proxy, which sends them
            // without a reply parcel.
            case 2:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                connectWithCallback(ResultListenerStub.asInterface(data.readStrongBinder()));
                return true;
            case 3:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                disconnect();
                return true;
            case 4:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                _result = isSleeping();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            case 5:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                _result = isConnected();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            case 6:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                _result = sendBytes(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            case 7:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                // Java evaluates arguments left to right, so the byte array is read before the
                // tag, which is the order the proxy writes them in.
                _result = sendBytesTagged(data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            case 8:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                registerUriHandler(data.readInt(), UriHandler.asInterface(data.readStrongBinder()));
                return true;
            case 9:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                unregisterUriHandler(data.readInt(), UriHandler.asInterface(data.readStrongBinder()));
                return true;
            case 10:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                registerWrapUriHandler(data.readInt(), WrapUriDataHandlerStub.asInterface(data.readStrongBinder()));
                return true;
            case 11:
                data.enforceInterface("com.yy.sdk.linkd.ILinkd");
                unregisterWrapUriHandler(data.readInt(), WrapUriDataHandlerStub.asInterface(data.readStrongBinder()));
                return true;
            // This code is answered with the descriptor string alone, without an interface-token
            // check.
            case 1598968902:
                reply.writeString("com.yy.sdk.linkd.ILinkd");
                return true;
            // Unknown codes fall through to Binder's default handling.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
