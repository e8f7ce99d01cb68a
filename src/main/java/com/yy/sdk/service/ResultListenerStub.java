/*
 * Receiving side of ResultListener: asInterface turns an IBinder into a usable listener, and
 * onTransact decodes parcels and dispatches them to the subclass's onDone and onCode.
 */
package com.yy.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ResultListenerStub extends Binder implements ResultListener {

	/**
	 * Returns null for a null binder and the in-process object when queryLocalInterface yields a
	 * ResultListener. Otherwise it wraps the binder in a ResultListenerProxy.
	 */
	public static ResultListener asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}

		IInterface iin = binder.queryLocalInterface("com.yy.sdk.service.IResultListener");

		if ((iin != null) && ((iin instanceof ResultListener)))
			return (ResultListener) iin;
		else {
			return new ResultListenerProxy(binder);
		}
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Descriptor query, answered by writing the descriptor into reply.
		case 1598968902:
			reply.writeString("com.yy.sdk.service.IResultListener");
			return true;
		case 1:
			data.enforceInterface("com.yy.sdk.service.IResultListener");
			onDone();

			return true;
		case 2:
			data.enforceInterface("com.yy.sdk.service.IResultListener");
			// Reads the single int that the proxy's onCode writes.
			int resultCode = data.readInt();

			onCode(resultCode);

			return true;
		}

		return super.onTransact(code, data, reply, flags);
	}

}
