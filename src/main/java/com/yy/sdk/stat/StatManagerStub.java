/*
 * Receives IStatManager calls on the service side and forwards them to the concrete subclass, such
 * as StatManager. asInterface gives callers the local object directly when it is in the same
 * process, and a StatManagerProxy otherwise. onTransact reverses the proxy's encoding code by
 * code: each case checks the interface token first, then reads arguments in the order the proxy
 * wrote them.
 */
package com.yy.sdk.stat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StatManagerStub extends Binder implements IStatManager {
    public StatManagerStub() {
        // Registering under the descriptor lets queryLocalInterface find this object from the same
        // process.
        attachInterface(this, "com.yy.sdk.stat.IStatManager");
    }

    public static IStatManager asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.yy.sdk.stat.IStatManager");
        // A remote binder has no local interface, so calls are routed through a proxy.
        if (iin == null || !(iin instanceof IStatManager)) {
            return new StatManagerProxy(obj);
        }
        return (IStatManager) iin;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        CallStat _arg0;
        switch (code) {
            case 1:
                data.enforceInterface("com.yy.sdk.stat.IStatManager");
                if (data.readInt() != 0) {
                    // The flag read just before decides whether a CallStat follows; 0 yields null,
                    // which is passed to report as is.
                    _arg0 = (CallStat) CallStat.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                report(_arg0);
                reply.writeNoException();
                return true;
            case 2:
                CallStat _arg02;
                IStatResultListener _arg1 = null;
                data.enforceInterface("com.yy.sdk.stat.IStatManager");
                if (data.readInt() != 0) {
                    _arg02 = (CallStat) CallStat.CREATOR.createFromParcel(data);
                } else {
                    _arg02 = null;
                }
                // The listener arrives as a binder: a local one is used directly, and a remote one
                // is wrapped so callbacks cross back to the caller's process.
                IBinder binder = data.readStrongBinder();
                if (binder != null) {
                    IInterface listenerIin = binder.queryLocalInterface("com.yy.sdk.stat.IStatResultListener");
                    if (listenerIin == null || !(listenerIin instanceof IStatResultListener)) {
                        _arg1 = new StatResultListenerProxy(binder);
                    } else {
                        _arg1 = (IStatResultListener) listenerIin;
                    }
                }
                reportWithListener(_arg02, _arg1);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.yy.sdk.stat.IStatManager");
                if (data.readInt() != 0) {
                    _arg0 = (CallStat) CallStat.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                save(_arg0);
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.yy.sdk.stat.IStatManager");
                int _result = getPendingCount();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            // Answers a descriptor query with the interface name, without checking a token.
            case 1598968902:
                reply.writeString("com.yy.sdk.stat.IStatManager");
                return true;
            default:
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
