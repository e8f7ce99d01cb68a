/*
 * Caller-side proxy for WrapUriDataHandler. sendData writes the interface token, the uri and the
 * bytes into a Parcel and sends transaction 1 one-way, with a null reply, recycling the Parcel
 * even when transact throws. The write order must match what WrapUriDataHandlerStub.onTransact
 * reads.
 */
package com.yy.sdk.linkd;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class WrapUriDataHandlerProxy implements WrapUriDataHandler {
    private IBinder remote;

    WrapUriDataHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void sendData(int uri, byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.IWrapUriDataHandler");
            _data.writeInt(uri);
            _data.writeByteArray(data);
            this.remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
