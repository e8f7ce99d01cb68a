/*
 * Binder interface for passing one uri and its payload bytes.
 */
package com.yy.sdk.linkd;

import android.os.IInterface;
import android.os.RemoteException;

public interface WrapUriDataHandler extends IInterface {
    void sendData(int uri, byte[] data) throws RemoteException;
}
