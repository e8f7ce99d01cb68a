/*
 * Client-side proxy that sends AppUserQueryListener calls as one-way binder transactions to a
 * remote IBinder. Each call writes the interface token and then its arguments, calls transact with
 * flag 1 (one-way) and no reply parcel, and recycles the parcel in finally.
 */
package com.yy.sdk.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AppUserQueryListenerProxy implements AppUserQueryListener {

	private IBinder remote;

	AppUserQueryListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void onResult(int[] uids, String[] names) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.IAppUserQueryListener");
			_data.writeIntArray(uids);
			_data.writeStringArray(names);
			// Code 1 and the write order, uids then names, must match the reads in
			// AppUserQueryListenerStub's case 1.
			this.remote.transact(1, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onComplete() throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.IAppUserQueryListener");
			// Code 2 carries only the token.
			this.remote.transact(2, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}
}
