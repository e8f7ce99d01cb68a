/*
 * Declares a cross-process call that switches the LBS environment index.
 */
package com.yy.sdk.lbs;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * LBS的跨进程接口
 */
public interface ILbs extends IInterface {
    public void selectLbs(int lbsIndex) throws RemoteException;
}
