package com.yy.sdk.call;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

/**
 * Client side of the call manager. Each method writes the interface token and its arguments in
 * declaration order, sends a blocking transaction, and reads the reply. The stub reads by
 * position, so argument order must match, not names.
 */
public final class CallManagerProxy implements ICallManager {

    private IBinder remote;

    public CallManagerProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final int startCall(boolean server, String uid, int pid) throws RemoteException {
        int _reply;
        Parcel _data = Parcel.obtain();
        // In finally, the reply parcel is recycled before the data parcel. Both return to the pool
        // even if transact or readException throws.
        Parcel _replay = Parcel.obtain();
        try {
            // Booleans cross the wire as int 1 or 0. The stub treats any nonzero value as true.
            int _server = 1;
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            if (!server) {
                _server = 0;
            }
            _data.writeInt(_server);
            _data.writeString(uid);
            _data.writeInt(pid);

            // Flag 0 waits for the reply. readException rethrows any exception the stub recorded,
            // before the result is read.
            remote.transact(1, _data, _replay, 0);
            _replay.readException();
            _reply = _replay.readInt();

            return _reply;
        } finally {
            _replay.recycle();
            _data.recycle();
        }
    }

    @Override
    public final int answerCall(boolean server, int flag, int group) throws RemoteException {
        int _reply;
        Parcel _data = Parcel.obtain();
        Parcel _replay = Parcel.obtain();
        try {
            int _server = 0;
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            if (server) {
                _server = 1;
            }
            _data.writeInt(_server);
            _data.writeInt(flag);
            _data.writeInt(group);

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
    public final boolean stopCall(int call, int state) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _replay = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(call);
            _data.writeInt(state);
            remote.transact(3, _data, _replay, 0);
            _replay.readException();
            // Any nonzero int reads as true.
            _reply = _replay.readInt() != 0 ? true : false;
            return _reply;
        } finally {
            _replay.recycle();
            _data.recycle();
        }
    }

    @Override
    public final boolean onUIStarted(int call) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(call);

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
    public final boolean onUIPing(int call) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(call);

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
    public final boolean ackCallMsg(int call) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(call);

            remote.transact(6, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            return _reply;
        } finally {
            _reply1.recycle();
            _data.recycle();
        }
    }

    /**
     * The parameter names here differ from those in ICallManager. Only the position of each value
     * reaches the stub.
     */
    @Override
    public final boolean exChangeInfo(int channel, String from, String error, int call) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(channel);
            _data.writeString(from);
            _data.writeString(error);
            _data.writeInt(call);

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
    public final boolean joinChannel(int call, int format, int option) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(call);
            _data.writeInt(format);
            _data.writeInt(option);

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
    public final boolean leaveChannel(int call, int id) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(call);
            _data.writeInt(id);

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
    public final boolean regetMSList(int call, int uid) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(call);
            _data.writeInt(uid);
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
            // A null listener is sent as a null binder, which the stub registers as a null
            // listener.
            IBinder object = null;
            if (listener != null) {
                object = listener.asBinder();
            }
            _data.writeStrongBinder(object);

            // One-way call: it returns without waiting, so no reply parcel is used. A failure
            // inside registerListener is not seen here.
            remote.transact(11, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    @Override
    public final boolean getIncomingCall(CallStartUIInfo info, int reset) throws RemoteException {
        boolean _reply;
        Parcel _data = Parcel.obtain();
        Parcel _reply1 = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.yy.sdk.call.ICallManager");
            _data.writeInt(reset);
            remote.transact(12, _data, _reply1, 0);
            _reply1.readException();
            _reply = _reply1.readInt() != 0 ? true : false;

            // The stub always writes 1 here, so info is always overwritten when the call succeeds.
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
