/*
 * Binder callback interface that reports an int result through onCode and completion through
 * onDone.
 */
package com.yy.sdk.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface ResultListener extends IInterface {

	public abstract void onCode(int code) throws RemoteException;

	public abstract void onDone() throws RemoteException;
}
