/*
 * Service side of the IYYClient Binder interface. Concrete subclasses implement the methods.
 * onTransact unpacks each transaction code in the same order YYClientProxy packs it, calls the
 * matching method, and writes the result only for calls that expect a reply. asInterface gives
 * callers either the local object or a YYClientProxy around a remote binder.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.config.AccountInfo;
import com.yy.sdk.call.ICallManager;
import com.yy.sdk.lbs.ILbs;
import com.yy.sdk.linkd.StatusInfo;
import com.yy.sdk.stat.IStatManager;

public abstract class YYClientStub extends Binder implements SdkBinderInterface {
    public YYClientStub() {
        // Registering under the descriptor lets queryLocalInterface return this object to callers
        // in the same process.
        attachInterface(this, "com.yy.sdk.service.IYYClient");
    }

    /**
     * Returns null for a null binder, the local implementation when one is registered under the
     * descriptor, and otherwise a new proxy that transacts across processes.
     */
    public static SdkBinderInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iInterface = obj.queryLocalInterface("com.yy.sdk.service.IYYClient");
        if (iInterface == null || !(iInterface instanceof SdkBinderInterface)) {
            return new YYClientProxy(obj);
        }
        return (SdkBinderInterface) iInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int i = 0;
        AppUserQueryListener appUserQueryListener = null;
        SdkClientListener sdkClientListener;
        boolean isReady;
        switch (code) {
            case 1:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                AccountInfo ret = getAccountInfo();
                // Written before the result so that the proxy's readException succeeds and it
                // reads the binder next.
                reply.writeNoException();
                reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                return true;
            case 2:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                ILbs ret2 = getLbs();
                reply.writeNoException();
                reply.writeStrongBinder(ret2 != null ? ret2.asBinder() : null);
                return true;
            case 3:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                StatusInfo ret3 = getStatusInfo();
                reply.writeNoException();
                reply.writeStrongBinder(ret3 != null ? ret3.asBinder() : null);
                return true;
            case 4:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                IStatManager ret4 = getStatManager();
                reply.writeNoException();
                reply.writeStrongBinder(ret4 != null ? ret4.asBinder() : null);
                return true;
            case 5:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                ICallManager ret5 = getCallManager();
                reply.writeNoException();
                reply.writeStrongBinder(ret5 != null ? ret5.asBinder() : null);
                return true;
            // One-way on the proxy side, so no reply is written; the arguments are read in exactly
            // the order the proxy wrote them.
            case 6:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                String _arg4 = data.readString();
                String _arg5 = data.readString();
                IBinder _arg6 = data.readStrongBinder();
                if (_arg6 == null) {
                    sdkClientListener = null;
                } else {
                    // A listener living in this process is used directly; a remote one is wrapped
                    // in SdkClientListenerProxy.
                    IInterface iInterface = _arg6.queryLocalInterface("com.yy.sdk.service.ISdkClientListener");
                    if (iInterface == null || !(iInterface instanceof SdkClientListener)) {
                        sdkClientListener = new SdkClientListenerProxy(_arg6);
                    } else {
                        sdkClientListener = (SdkClientListener) iInterface;
                    }
                }
                login(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, sdkClientListener);
                return true;
            case 7:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                release();
                return true;
            case 8:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                boolean _arg02 = data.readInt() != 0;
                // The flag must be read before the string because it was written first.
                setKeepBackground(_arg02, data.readString());
                return true;
            case 9:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                isReady = isKeepBackground();
                reply.writeNoException();
                if (isReady) {
                    i = 1;
                }
                // Writes 1 or 0 so that the proxy's nonzero test gives back the boolean.
                reply.writeInt(i);
                return true;
            case 10:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                // Java evaluates arguments left to right, so the first readString is userId and
                // the second is the message.
                int ret6 = sendTransparentMsg(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(ret6);
                return true;
            case 11:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                if (data.readInt() != 0) {
                    isReady = true;
                } else {
                    isReady = false;
                }
                setDebug(isReady);
                return true;
            case 12:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                queryUser(data.readString());
                return true;
            case 13:
                data.enforceInterface("com.yy.sdk.service.IYYClient");
                // Yields null when the proxy wrote a null array.
                int[] _arg03 = data.createIntArray();
                IBinder _arg1_binder = data.readStrongBinder();
                // A null binder leaves the listener null; otherwise it is resolved to a local
                // object or a proxy as in case 6.
                if (_arg1_binder != null) {
                    IInterface iInterface2 = _arg1_binder.queryLocalInterface("com.yy.sdk.service.IAppUserQueryListener");
                    if (iInterface2 == null || !(iInterface2 instanceof AppUserQueryListener)) {
                        appUserQueryListener = new AppUserQueryListenerProxy(_arg1_binder);
                    } else {
                        appUserQueryListener = (AppUserQueryListener) iInterface2;
                    }
                }
                queryAppUsers(_arg03, appUserQueryListener);
                return true;
            case 1598968902:
                // Answers with the descriptor string only, without reading any arguments.
                reply.writeString("com.yy.sdk.service.IYYClient");
                return true;
            default:
                // Unknown codes go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
