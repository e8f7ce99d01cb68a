/*
 * Binder interface of the stats service: report a CallStat, with or without a result listener,
 * save one, and fetch an int from getPendingCount.
 */
package com.yy.sdk.stat;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStatManager extends IInterface {
    int getPendingCount() throws RemoteException;

    void report(CallStat callStat) throws RemoteException;

    void reportWithListener(CallStat callStat, IStatResultListener iStatResultListener) throws RemoteException;

    void save(CallStat callStat) throws RemoteException;
}
