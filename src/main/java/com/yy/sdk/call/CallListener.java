/*
 * Callback contract for call events. Because it extends IInterface, each method can be invoked
 * across a Binder boundary, and each declares RemoteException. Each event carries either a data
 * object from the call.data package or a bare int.
 */
package com.yy.sdk.call;

import android.os.IInterface;
import android.os.RemoteException;

import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

public interface CallListener extends IInterface {
    void onCallAccepted(CallAcceptInfo callAcceptInfo) throws RemoteException;

    void onCallAlerting(CallAlertingInfo callAlertingInfo) throws RemoteException;

    void onCallEnded(CallEndInfo callEndInfo) throws RemoteException;

    void onCallExchange(CallExChangeInfo callExChangeInfo) throws RemoteException;

    void onCallRejected(CallRejectInfo callRejectInfo) throws RemoteException;

    void onCallStateChanged(int i) throws RemoteException;

    void onCallStopped(int i) throws RemoteException;

    /**
     * Pairs an int with one media server entry. onStartAV likewise passes a server entry alongside
     * its start info.
     */
    void onMediaServerReady(int i, PYYMediaServerInfo pYYMediaServerInfo) throws RemoteException;

    void onStartAV(CallStartAVInfo callStartAVInfo, PYYMediaServerInfo pYYMediaServerInfo) throws RemoteException;

    void onStartUI(CallStartUIInfo callStartUIInfo) throws RemoteException;
}
