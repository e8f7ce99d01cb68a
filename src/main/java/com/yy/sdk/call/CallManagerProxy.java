/*
 * Client side of ICallManager: each method packs its arguments into a Parcel behind the
 * "com.yy.sdk.call.ICallManager" token and sends them to the remote binder under a fixed code from
 * 1 to 12, which CallManagerStub.onTransact dispatches. Every method except registerListener is
 * synchronous. These methods wait for a reply parcel, call readException first so that a failure
 * raised on the remote side is rethrown here, and then read the int result. registerListener is
 * one-way and passes a listener binder that the remote side later calls back through
 * CallListenerProxy.
 */
package com.yy.sdk.call;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

public final class CallManagerProxy implements ICallManager {

    /**
     * Binder of the call-manager service. asBinder returns it so that this proxy can be passed on
     * as the same remote object.
     */
    private IBinder remote;

    public CallManagerProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final int startCall(boolean group, String dest, int callType) throws RemoteException {
        int _reply;
        Parcel _data = Parcel.obtain();
        // Despite its name, this holds the reply. Both parcels are recycled in finally, the reply
        // first, whether or not transact throws.
        Parcel _replay = Parcel.obtain();
        try {
            int _group = 1;
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            // A boolean is sent as an int: true becomes 1 and false becomes 0, and the stub
            // restores it with readInt() != 0.
            if (!group) {
                _group = 0;
            }
            _data.writeInt(_group);
            // dest may be null; writeString records the null and the stub's readString hands it
            // back as null.
            _data.writeString(dest);
            _data.writeInt(callType);

            // Flag 0 makes this a blocking call that returns only after the remote startCall has
            // written its reply.
            remote.transact(1, _data, _replay, 0);
            // This must come before readInt because the stub writes its no-exception header first;
            // skipping it would read that header as the result.
            _replay.readException();
            // The int is exactly what the remote startCall returned; nothing checks it locally.
            _reply = _replay.readInt();

            return _reply;
        } finally {
            _replay.recycle();
            _data.recycle();
        }
    }

    @Override
    public final int answerCall(boolean accept, int ssrcId, int callType) throws RemoteException {
        int _reply;
        Parcel _data = Parcel.obtain();
        Parcel _replay = Parcel.obtain();
        try {
            // Starts at 0 and becomes 1 only when accept is true, which gives the same 1/0
            // encoding as startCall.
            int _accept = 0;
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            if (accept) {
                _accept = 1;
            }
            _data.writeInt(_accept);
            _data.writeInt(ssrcId);
            _data.writeInt(callType);

            remote.transact(2, _data, _replay, 0);
            _replay.readException();
            _reply = _replay.readInt();

            return _reply;
        }finally {
            _replay.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean stopCall(int reason, int ssrcId) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _replay = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(reason);
            _data.writeInt(ssrcId);
            remote.transact(3, _data, _replay, 0);
            _replay.readException();
            // The stub writes 1 for true and 0 for false, so any non-zero int is read as true.
            _reply = _replay.readInt() != 0 ? true : false;
            return _reply;
        } finally {
            _replay.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean onUIStarted(int ssrcId) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(ssrcId);

            remote.transact(4, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;
            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean onUIPing(int ssrcId) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(ssrcId);

            remote.transact(5, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean ackCallMsg(int messageId) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(messageId);

            remote.transact(6, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean exChangeInfo(int to, String tag, String value, int ssrc) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(to);
            // The stub reads the two strings in this order, tag then value, so these writes must
            // not be swapped.
            _data.writeString(tag);
            _data.writeString(value);
            _data.writeInt(ssrc);

            remote.transact(7, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean joinChannel(int sid, int flags, int ssrc) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(sid);
            _data.writeInt(flags);
            _data.writeInt(ssrc);

            remote.transact(8, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean leaveChannel(int sid, int ssrc) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(sid);
            _data.writeInt(ssrc);

            remote.transact(9, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean regetMSList(int sid, int ssrc) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(sid);
            _data.writeInt(ssrc);
            remote.transact(10, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void registerListener(CallListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            // A null listener is sent as a null binder, and the stub turns it back into a null
            // listener before calling registerListener.
            IBinder object = null;
            if (listener != null) {
                object = listener.asBinder();
            }
            _data.writeStrongBinder(object);

            // Code 11 is sent one-way with no reply parcel, so an exception thrown by the remote
            // registerListener never reaches this caller.
            remote.transact(11, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final boolean getIncomingCall(CallStartUIInfo info, int ssrcId) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            // Only ssrcId is sent. info travels one way, from the reply back into the caller's
            // object, and is never written into the request.
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(ssrcId);
            remote.transact(12, _data, _reply1, 0);
            _reply1.readException();
            // The reply holds the boolean result, then a presence marker, then the CallStartUIInfo
            // fields, and they are read in that order.
            _reply = _reply1.readInt() != 0 ? true : false;

            // The stub always writes marker 1, so this branch always runs and info must not be
            // null. readFromParcel fills the caller's object rather than returning a new one.
            if (_reply1.readInt() != 0) {
                info.readFromParcel(_reply1);
            }

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

}
