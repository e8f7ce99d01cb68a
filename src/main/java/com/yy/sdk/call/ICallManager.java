package com.yy.sdk.call;

import android.os.IInterface;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

/**
 * Remote call-control interface, served by CallManagerStub and called through CallManagerProxy.
 * Each method's transaction code is fixed in those two classes, not here.
 */
public interface ICallManager extends IInterface{
    int answerCall(boolean audio, int flag, int group) throws RemoteException;

    int startCall(boolean server, String uid, int pid) throws RemoteException;

    void registerListener(CallListener listener) throws RemoteException;

    boolean joinChannel(int option, int key, int value) throws RemoteException;

    boolean exChangeInfo(int category, String info, String global, int arg3) throws RemoteException;

    /**
     * outInfo is filled in place from the reply rather than returned.
     */
    boolean getIncomingCall(CallStartUIInfo outInfo, int uid) throws RemoteException;

    boolean stopCall(int result, int uid) throws RemoteException;

    boolean regetMSList(int uid, int media) throws RemoteException;

    boolean leaveChannel(int uid, int state) throws RemoteException;

    boolean onUIPing(int uid) throws RemoteException;

    boolean onUIStarted(int uid) throws RemoteException;

    boolean ackCallMsg(int uid) throws RemoteException;
}
