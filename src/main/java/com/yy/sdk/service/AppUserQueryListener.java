/*
 * Binder callback interface for user lookups: results arrive as a uid array and a name array
 * through onResult, followed by onComplete.
 */
package com.yy.sdk.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface AppUserQueryListener extends IInterface {

	public abstract void onResult(int[] uids, String[] names) throws RemoteException;

	public abstract void onComplete() throws RemoteException;
}
