/*
 * Receives the one-way transactions sent by CallListenerProxy and turns each one back into a call
 * on the CallListener methods that a subclass implements. onTransact switches on the transaction
 * code and checks the interface token. It then reads the arguments in the order the proxy wrote
 * them, rebuilding each data object through its CREATOR only when the object's presence marker is
 * non-zero, and finally invokes the matching callback.
 */
package com.yy.sdk.call;

import android.os.Binder;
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
 * A subclass supplies the callback bodies. Passing an instance to ICallManager.registerListener
 * hands its binder to the call manager.
 */
public abstract class CallListenerStub extends Binder implements CallListener {

    public CallListenerStub() {
        // Registering the descriptor lets queryLocalInterface on this binder return this object,
        // so a caller in the same process uses it directly instead of wrapping it in a
        // CallListenerProxy.
        attachInterface(this, "com.yy.sdk.call.ICallListener");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
        switch (code) {
            case 10: {
                // Throws when the parcel's leading token is not the ICallListener descriptor,
                // before any argument is read.
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                onCallStateChanged(data.readInt());
                return true;
            }
            case 9: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                // server must be read before the marker because the proxy wrote it first;
                // reversing the reads would treat the server value as the marker.
                int server = data.readInt();
                PYYMediaServerInfo serverInfo = null;
                // A zero marker leaves serverInfo null, so onMediaServerReady receives null rather
                // than an empty object.
                if (data.readInt() != 0) {
                    serverInfo = (PYYMediaServerInfo) PYYMediaServerInfo.CREATOR.createFromParcel(data);
                }
                onMediaServerReady(server, serverInfo);
                return true;
            }
            case 8: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                CallExChangeInfo info = null;
                if (data.readInt() != 0) {
                    info = (CallExChangeInfo) CallExChangeInfo.CREATOR.createFromParcel(data);
                }
                onCallExchange(info);
                return true;
            }
            case 7: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                CallStartUIInfo info = null;
                if (data.readInt() != 0) {
                    info = (CallStartUIInfo) CallStartUIInfo.CREATOR.createFromParcel(data);
                }
                onStartUI(info);
                return true;
            }
            case 6: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                onCallStopped(data.readInt());
                return true;
            }
            case 5: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                CallStartAVInfo startInfo = null;
                // The two markers are read in turn. With markers 0 then 1, startInfo stays null
                // and serverInfo is created from the bytes that follow.
                if (data.readInt() != 0) {
                    startInfo = (CallStartAVInfo) CallStartAVInfo.CREATOR.createFromParcel(data);
                }
                PYYMediaServerInfo serverInfo = null;
                if (data.readInt() != 0) {
                    serverInfo = (PYYMediaServerInfo) PYYMediaServerInfo.CREATOR.createFromParcel(data);
                }
                onStartAV(startInfo, serverInfo);
                return true;
            }
            case 4: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                CallEndInfo info = null;
                if (data.readInt() != 0) {
                    info = (CallEndInfo) CallEndInfo.CREATOR.createFromParcel(data);
                }
                onCallEnded(info);
                return true;
            }
            case 3: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                CallAcceptInfo info = null;
                if (data.readInt() != 0) {
                    info = (CallAcceptInfo) CallAcceptInfo.CREATOR.createFromParcel(data);
                }
                onCallAccepted(info);
                return true;
            }
            case 2: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                CallRejectInfo info = null;
                if (data.readInt() != 0) {
                    info = (CallRejectInfo) CallRejectInfo.CREATOR.createFromParcel(data);
                }
                onCallRejected(info);
                return true;
            }
            case 1: {
                data.enforceInterface("com.yy.sdk.call.ICallListener");
                CallAlertingInfo info = null;
                if (data.readInt() != 0) {
                    info = (CallAlertingInfo) CallAlertingInfo.CREATOR.createFromParcel(data);
                }
                onCallAlerting(info);
                return true;
            }
            // Answers this code by writing the descriptor string into reply, without checking any
            // token.
            case 1598968902: {
                reply.writeString("com.yy.sdk.call.ICallListener");
                return true;
            }
            default: {
                // Any other code goes to Binder's own onTransact, and its result is returned
                // unchanged.
                return super.onTransact(code, data, reply, flag);
            }
        }
    }
}
