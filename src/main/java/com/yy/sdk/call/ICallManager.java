/*
 * Contract for controlling calls across processes: CallManagerProxy implements it by sending each
 * method as a Binder transaction, and CallManagerStub subclasses implement it on the serving side.
 * Every method can throw RemoteException when the binder call fails.
 */
package com.yy.sdk.call;

import android.os.IInterface;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

public interface ICallManager extends IInterface{
    int answerCall(boolean accept, int ssrcId, int callType) throws RemoteException;

    int startCall(boolean group, String dest, int callType) throws RemoteException;

    void registerListener(CallListener listener) throws RemoteException;

    boolean joinChannel(int sid, int flags, int ssrc) throws RemoteException;

    boolean exChangeInfo(int to, String tag, String value, int ssrc) throws RemoteException;

    /**
     * outInfo is filled from the reply rather than sent, so callers must pass a non-null object.
     */
    boolean getIncomingCall(CallStartUIInfo outInfo, int ssrcId) throws RemoteException;

    boolean stopCall(int reason, int ssrcId) throws RemoteException;

    boolean regetMSList(int sid, int ssrc) throws RemoteException;

    boolean leaveChannel(int sid, int ssrc) throws RemoteException;

    boolean onUIPing(int ssrcId) throws RemoteException;

    boolean onUIStarted(int ssrcId) throws RemoteException;

    boolean ackCallMsg(int messageId) throws RemoteException;
}
