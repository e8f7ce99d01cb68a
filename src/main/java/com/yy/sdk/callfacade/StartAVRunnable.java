/*
 * Keeps the start-AV info and media server info from CallListenerProxy.onStartAV together, so the
 * listener receives both in a single main-thread call; neither is checked for null, and a
 * RemoteException is only printed.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

final class StartAVRunnable implements Runnable {
    final CallStartAVInfo info;
    final CallListenerProxy owner;
    final PYYMediaServerInfo serverInfo;

    StartAVRunnable(CallListenerProxy callListenerProxy, CallStartAVInfo startAVInfo, PYYMediaServerInfo serverInfo) {
        this.owner = callListenerProxy;
        this.info = startAVInfo;
        this.serverInfo = serverInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onStartAV(this.info, this.serverInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
