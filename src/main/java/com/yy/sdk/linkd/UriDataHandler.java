/*
 * Binder interface with one call carrying a uri, a byte array and a flag.
 */
package com.yy.sdk.linkd;

import android.os.IInterface;
import android.os.RemoteException;

public interface UriDataHandler extends IInterface {
    void sendUriData(int uri, byte[] data, boolean flag) throws RemoteException;
}
