/*
 * Caller-side Binder proxy for UriDataHandler that packs one uri, its bytes and an encryption flag
 * into a Parcel and sends it as transaction 1.
 */
package com.yy.sdk.linkd;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class UriDataHandlerProxy implements UriDataHandler {
    private IBinder remote;

    UriDataHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void sendUriData(int uri, byte[] data, boolean isEnc) throws RemoteException {
        boolean _result_def = true;
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.linkd.IUriDataHandler");
            _data.writeInt(uri);
            _data.writeByteArray(data);
            if (!isEnc) {
                _result_def = false;
            }
            // isEnc travels as an int, with 1 for true and 0 for false, after the uri and the byte
            // array.
            _data.writeInt(_result_def ? 1 : 0);
            // The null reply and flag 1 make this a one-way call that does not wait for the other
            // side; finally recycles the Parcel even if transact throws.
            this.remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
