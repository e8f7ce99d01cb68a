/*
 * Receiving side of AppUserQueryListener: a subclass implements onResult and onComplete, and
 * onTransact decodes incoming parcels and dispatches to them by transaction code.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppUserQueryListenerStub extends Binder implements AppUserQueryListener {

	public AppUserQueryListenerStub() {
		// Registering under the descriptor lets queryLocalInterface return this object to
		// in-process callers.
		attachInterface(this, "com.yy.sdk.service.IAppUserQueryListener");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Interface descriptor query, answered by writing the descriptor into reply.
		case 1598968902:
			reply.writeString("com.yy.sdk.service.IAppUserQueryListener");
			return true;
		case 1:
			// enforceInterface throws on a token mismatch before any argument is read.
			data.enforceInterface("com.yy.sdk.service.IAppUserQueryListener");
			int[] uids = data.createIntArray();

			String[] names = data.createStringArray();

			onResult(uids, names);

			return true;
		case 2:
			data.enforceInterface("com.yy.sdk.service.IAppUserQueryListener");
			onComplete();

			return true;
		}

		// Other codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
