/*
 * Result callback for reports: onResult on acknowledgement, onError with a code.
 */
package com.yy.sdk.stat;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStatResultListener extends IInterface {
    void onError(int i) throws RemoteException;

    void onResult() throws RemoteException;
}
