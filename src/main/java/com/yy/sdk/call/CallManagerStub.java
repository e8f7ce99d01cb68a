/*
 * Service side of ICallManager: a subclass implements the call-control methods. onTransact decodes
 * each incoming code, reads the arguments in the order CallManagerProxy wrote them, calls the
 * matching method, and writes a no-exception header followed by the int result. asInterface is the
 * entry point for clients: it gives back the local object when the binder lives in the same
 * process and a CallManagerProxy otherwise. Listener binders that arrive through registerListener
 * are resolved the same way, using CallListenerProxy.
 */
package com.yy.sdk.call;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

public abstract class CallManagerStub extends Binder implements ICallManager {

    public CallManagerStub() {
        attachInterface(this, "com.yy.sdk.call.ICallManager");
    }

    /**
     * Returns null for a null binder. queryLocalInterface yields this stub only within its own
     * process, so same-process calls skip parceling entirely.
     */
    public static ICallManager asInterface(IBinder object) {
        if (object == null) {
            return null;
        }else {
            IInterface iface = object.queryLocalInterface("com.yy.sdk.call.ICallManager");
            if (iface != null && iface instanceof ICallManager) {
                return (ICallManager)iface;
            }else {
                return new CallManagerProxy(object);
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
        // Stays true for every code handled here; only the default branch can change it.
        boolean handled = true;
        switch (code) {
            case 12: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                // A fresh object serves as the out argument. The subclass's getIncomingCall fills
                // it before it is written into the reply.
                CallStartUIInfo info = new CallStartUIInfo();
                boolean result = this.getIncomingCall(info, data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                // Marker 1 is written unconditionally, so the proxy always reads the object back.
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks this write as a
                // return value.
                reply.writeInt(1);
                info.writeToParcel(reply, 1);
                break;
            }
            case 11: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                // The proxy may send a null binder, and that becomes a null listener here.
                IBinder binder = data.readStrongBinder();
                CallListener listener;
                if (binder == null) {
                    listener = null;
                } else {
                    IInterface iface = binder.queryLocalInterface("com.yy.sdk.call.ICallListener");
                    // A listener from the same process is used directly. One from another process
                    // is wrapped, so its callbacks go out as one-way transactions.
                    listener = iface != null && iface instanceof CallListener ? (CallListener) iface : new CallListenerProxy(binder);
                }
                this.registerListener(listener);
                // Nothing is written to reply because the proxy sends this code one-way.
                break;
            }
            case 10: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                // Java evaluates arguments from left to right, so the first readInt is sid and the
                // second is ssrc, matching the proxy's write order.
                boolean result = this.regetMSList(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 9: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                boolean result = this.leaveChannel(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 8: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                boolean result = this.joinChannel(data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 7: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                boolean result = this.exChangeInfo(data.readInt(), data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 6: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                boolean result = this.ackCallMsg(data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 5: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                boolean result = this.onUIPing(data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 4: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                boolean result = this.onUIStarted(data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 3: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                boolean result = this.stopCall(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                break;
            }
            case 2: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                // The first int becomes the accept flag: 1, or any non-zero value, means true.
                int result = this.answerCall(data.readInt() != 0, data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 1: {
                data.enforceInterface("com.yy.sdk.call.ICallManager");
                int result = this.startCall(data.readInt() != 0, data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                break;
            }
            case 1598968902: {
                // Replies with the descriptor string for this code without checking any token.
                reply.writeString("com.yy.sdk.call.ICallManager");
                break;
            }
            default: {
                handled = super.onTransact(code, data, reply, flag);
                break;
            }
        }

        return handled;
    }


}
