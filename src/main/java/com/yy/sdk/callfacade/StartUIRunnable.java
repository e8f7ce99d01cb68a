/*
 * Holds one CallStartUIInfo from CallListenerProxy.onStartUI and delivers it to the listener's
 * onStartUI on the main thread, printing any RemoteException.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.call.data.CallStartUIInfo;

final class StartUIRunnable implements Runnable {
    final CallStartUIInfo info;
    final CallListenerProxy owner;

    StartUIRunnable(CallListenerProxy callListenerProxy, CallStartUIInfo callStartUIInfo) {
        this.owner = callListenerProxy;
        this.info = callStartUIInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onStartUI(this.info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
