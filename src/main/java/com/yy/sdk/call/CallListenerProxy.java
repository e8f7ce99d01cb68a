/*
 * Forwards each CallListener callback across a Binder connection as a one-way transaction on the
 * wrapped IBinder, so the caller never waits for the receiving side to finish. Every method
 * obtains a Parcel, writes the "com.yy.sdk.call.ICallListener" token and then its arguments, and
 * sends them under a fixed code from 1 to 10 that CallListenerStub.onTransact switches on. The
 * write order here must match the read order there. Each nullable data object is preceded by an
 * int marker, 1 when present and 0 when null, which the stub checks before rebuilding the object.
 */
package com.yy.sdk.call;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

/**
 * CallManagerStub builds one of these when a registered listener binder has no local CallListener
 * behind it.
 */
final class CallListenerProxy implements CallListener {

    /**
     * The remote listener binder: every callback is sent through it, and asBinder returns it
     * unchanged.
     */
    private IBinder remote;

    CallListenerProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onCallAlerting(CallAlertingInfo info) throws RemoteException {
        // The parcel comes from a pool; recycling it in finally returns it to the pool even when
        // writing or transact throws.
        Parcel _data = Parcel.obtain();
        try {
            // The receiving stub calls enforceInterface with the same string and rejects the
            // transaction before reading any argument if the two differ.
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            // The marker lets the receiver tell a null argument from a present one: a 0 here makes
            // the stub pass null to onCallAlerting without reading any further.
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            // Code 1 selects onCallAlerting in the stub. Flag 1 is IBinder.FLAG_ONEWAY, so no
            // reply parcel is needed and the call returns once the data is handed off.
            remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onCallRejected(CallRejectInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            // Code 2 is dispatched to onCallRejected on the receiving side; any other code would
            // reach a different callback.
            remote.transact(2, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onCallAccepted(CallAcceptInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            remote.transact(3, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onCallEnded(CallEndInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            remote.transact(4, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onStartAV(CallStartAVInfo startInfo, PYYMediaServerInfo serverInfo) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            // Two markers are written in turn, startInfo's first. With a null startInfo and a
            // present serverInfo, the parcel holds the token, 0, 1 and then serverInfo's fields,
            // and the stub reads them in that same order.
            if (startInfo != null) {
                _data.writeInt(1);
                startInfo.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }
            if (serverInfo != null) {
                _data.writeInt(1);
                serverInfo.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            remote.transact(5, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onCallStopped(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            // The int is written raw with no marker, since a primitive cannot be null.
            _data.writeInt(state);

            remote.transact(6, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onStartUI(CallStartUIInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            remote.transact(7, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onCallExchange(CallExChangeInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            remote.transact(8, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onMediaServerReady(int server, PYYMediaServerInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            // server goes before the marker for info because the stub reads server first; swapping
            // the two writes would shift every later read.
            _data.writeInt(server);
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }else {
                _data.writeInt(0);
            }

            remote.transact(9, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final void onCallStateChanged(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallListener");
            _data.writeInt(state);

            // Code 10 is the highest code this listener interface uses; the stub handles codes 1
            // to 10.
            remote.transact(10, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

}
