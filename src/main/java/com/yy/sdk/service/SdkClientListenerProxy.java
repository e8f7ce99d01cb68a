/*
 * Client-side proxy that sends each SdkClientListener callback as a one-way binder transaction to
 * a remote IBinder. Every method obtains a parcel, writes the interface token and then its
 * arguments, calls transact with flag 1 (one-way) and no reply parcel, and recycles the parcel in
 * finally even if transact throws. Codes 1 to 7 follow the interface's method order and must stay
 * aligned with SdkClientListenerStub's switch, or callbacks land on the wrong method.
 */
package com.yy.sdk.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SdkClientListenerProxy implements SdkClientListener {

	private IBinder remote;

	SdkClientListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void onConnected() throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.ISdkClientListener");
			// Codes 1, 2 and 3 carry only the token.
			this.remote.transact(1, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onDisconnected() throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.ISdkClientListener");
			this.remote.transact(2, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onKicked() throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.ISdkClientListener");
			this.remote.transact(3, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onStateChanged(int state) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.ISdkClientListener");
			_data.writeInt(state);
			this.remote.transact(4, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onRangeChanged(int param, int value) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.ISdkClientListener");
			// param is written before value, the order in which the stub reads them for code 5.
			_data.writeInt(param);
			_data.writeInt(value);
			this.remote.transact(5, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onMessage(String param, String value) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.ISdkClientListener");
			// Either string may be null: writeString encodes null, and readString on the stub side
			// returns null.
			_data.writeString(param);
			_data.writeString(value);
			this.remote.transact(6, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public final void onNamedValue(String name, int value) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.yy.sdk.service.ISdkClientListener");
			// The name precedes the int, matching the stub's reads for code 7.
			_data.writeString(name);
			_data.writeInt(value);
			this.remote.transact(7, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}
}
