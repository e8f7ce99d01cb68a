/*
 * Client-side proxy that sends ResultListener calls as one-way binder transactions. Each call
 * writes the interface token and any argument, calls transact with flag 1 and a null reply, and
 * recycles the parcel in finally.
 */
package com.yy.sdk.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ResultListenerProxy implements ResultListener {

	private IBinder remote;

	ResultListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void onDone() throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.IResultListener");
			// onDone uses code 1 and onCode uses code 2, matching ResultListenerStub's switch.
			this.remote.transact(1, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onCode(int code) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.IResultListener");
			_data.writeInt(code);
			this.remote.transact(2, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}
}
