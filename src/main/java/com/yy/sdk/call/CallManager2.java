package com.yy.sdk.call;

import android.os.IInterface;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

/**
 * Remote call-control interface, served by CallManagerStub and called through CallManagerProxy.
 * Each method's transaction code is fixed in those two classes, not here.
 */
public interface CallManager2 extends IInterface{
    int startCall(boolean audio, int flag, int group) throws RemoteException;

    int openSession(boolean server, String uid, int pid) throws RemoteException;

    void registerListener(CallListener listener) throws RemoteException;

    boolean setCallOption(int option, int key, int value) throws RemoteException;

    boolean reportEvent(int category, String info, String global, int arg3) throws RemoteException;

    /**
     * outInfo is filled in place from the reply rather than returned.
     */
    boolean fillStartInfo(CallStartUIInfo outInfo, int uid) throws RemoteException;

    boolean answerCall(int result, int uid) throws RemoteException;

    boolean switchMedia(int uid, int media) throws RemoteException;

    boolean setMicMute(int uid, int state) throws RemoteException;

    boolean isConnected(int uid) throws RemoteException;

    boolean isRinging(int uid) throws RemoteException;

    boolean isInCall(int uid) throws RemoteException;
}
