/*
 * Server-side Binder base for AccountInfo. Subclasses such as ClientInfo supply the getters, and
 * onTransact turns each incoming transaction code into one of those calls and writes its result
 * into the reply. asInterface chooses the path for a caller: the object itself when it is in the
 * same process, otherwise a ConfigProxy that sends the same codes across processes.
 */
package com.yy.sdk.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConfigStub extends Binder implements AccountInfo {
    /**
     * Identity string shared with ConfigProxy: the constructor attaches it, the proxy writes it as
     * the token, and each handled transaction checks it.
     */
    static final String DESCRIPTOR = "com.yy.sdk.config.IConfig";
    /**
     * Transaction codes must match exactly what ConfigProxy sends; renumbering only one side would
     * route calls to the wrong method.
     */
    static final int TRANSACTION_getAppId = 5;
    static final int TRANSACTION_getClientIp = 6;
    static final int TRANSACTION_getCookie = 3;
    static final int TRANSACTION_getDeviceId = 7;
    static final int TRANSACTION_getName = 2;
    static final int TRANSACTION_getUid = 1;
    static final int TRANSACTION_isKeepBackground = 9;
    static final int TRANSACTION_isLoggedIn = 4;
    static final int TRANSACTION_clearUserData = 8;
    static final int TRANSACTION_getServerRegion = 10;
    static final int TRANSACTION_getAuthToken = 11;

    /**
     * A null binder gives null. When queryLocalInterface finds a local stub registered under
     * DESCRIPTOR, that stub is returned directly and no parceling happens; otherwise the binder is
     * wrapped in a proxy.
     */
    public static AccountInfo asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && (iin instanceof AccountInfo)) {
            return (AccountInfo) iin;
        }
        return new ConfigProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Registering this object under DESCRIPTOR is what lets asInterface find it locally within the
     * same process.
     */
    public ConfigStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query with the interface name.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getUid:
                data.enforceInterface(DESCRIPTOR);
                int uid = this.getUid();
                // The no-exception marker goes before the value because ConfigProxy calls
                // readException before it reads the result.
                reply.writeNoException();
                reply.writeInt(uid);
                return true;
            case TRANSACTION_getName:
                data.enforceInterface(DESCRIPTOR);
                String name = this.getName();
                reply.writeNoException();
                reply.writeString(name);
                return true;
            case TRANSACTION_getCookie:
                data.enforceInterface(DESCRIPTOR);
                byte[] cookie = this.getCookie();
                reply.writeNoException();
                reply.writeByteArray(cookie);
                return true;
            case TRANSACTION_isLoggedIn:
                data.enforceInterface(DESCRIPTOR);
                boolean loggedIn = this.isLoggedIn();
                reply.writeNoException();
                // Booleans are sent as 1 or 0 ints to match the proxy's non-zero check.
                reply.writeInt(loggedIn?1:0);
                return true;
            case TRANSACTION_getAppId:
                data.enforceInterface(DESCRIPTOR);
                int appId = this.getAppId();
                reply.writeNoException();
                reply.writeInt(appId);
                return true;
            case TRANSACTION_getClientIp:
                data.enforceInterface(DESCRIPTOR);
                int ip = this.getClientIp();
                reply.writeNoException();
                reply.writeInt(ip);
                return true;
            case TRANSACTION_getDeviceId:
                data.enforceInterface(DESCRIPTOR);
                String id = this.getDeviceId();
                reply.writeNoException();
                reply.writeString(id);
                return true;
            case TRANSACTION_clearUserData:
                data.enforceInterface(DESCRIPTOR);
                this.clearUserData();
                reply.writeNoException();
                return true;
            case TRANSACTION_isKeepBackground:
                data.enforceInterface(DESCRIPTOR);
                boolean b = this.isKeepBackground();
                reply.writeNoException();
                reply.writeInt(b?1:0);
                return true;
            case TRANSACTION_getServerRegion:
                data.enforceInterface(DESCRIPTOR);
                int region = this.getServerRegion();
                reply.writeNoException();
                reply.writeInt(region);
                return true;
            case TRANSACTION_getAuthToken:
                data.enforceInterface(DESCRIPTOR);
                String token = this.getAuthToken();
                reply.writeNoException();
                reply.writeString(token);
                return true;
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
