/*
 * Receiving side of SdkClientListener: a subclass implements the seven callbacks. onTransact
 * checks the interface token on each incoming parcel, reads the arguments in the order the proxy
 * wrote them and dispatches by codes 1 to 7.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SdkClientListenerStub extends Binder implements SdkClientListener {

	public SdkClientListenerStub() {
		// Attaching under the descriptor lets queryLocalInterface return this object to in-process
		// callers.
		attachInterface(this, "com.yy.sdk.service.ISdkClientListener");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Descriptor query, answered by writing the descriptor into reply; the callback codes
		// write nothing to reply, as the proxy sends them one-way.
		case 1598968902:
			reply.writeString("com.yy.sdk.service.ISdkClientListener");
			return true;
		case 1:
			// A token mismatch makes enforceInterface throw before the callback runs.
			data.enforceInterface("com.yy.sdk.service.ISdkClientListener");
			onConnected();

			return true;
		case 2:
			data.enforceInterface("com.yy.sdk.service.ISdkClientListener");
			onDisconnected();

			return true;
		case 3:
			data.enforceInterface("com.yy.sdk.service.ISdkClientListener");
			onKicked();

			return true;
		case 4:
			data.enforceInterface("com.yy.sdk.service.ISdkClientListener");
			int state = data.readInt();

			onStateChanged(state);

			return true;
		case 5:
			data.enforceInterface("com.yy.sdk.service.ISdkClientListener");
			int rangeParam = data.readInt();

			int rangeValue = data.readInt();

			onRangeChanged(rangeParam, rangeValue);

			return true;
		case 6:
			data.enforceInterface("com.yy.sdk.service.ISdkClientListener");
			String messageParam = data.readString();

			String messageValue = data.readString();

			onMessage(messageParam, messageValue);

			return true;
		case 7:
			data.enforceInterface("com.yy.sdk.service.ISdkClientListener");
			String name = data.readString();

			int namedValue = data.readInt();

			onNamedValue(name, namedValue);

			return true;
		}

		// Codes outside these cases fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
