/*
 * Holds one CallExChangeInfo posted by CallListenerProxy.onCallExchange and delivers it to the
 * listener on the main thread; a RemoteException is printed and swallowed.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.call.data.CallExChangeInfo;

final class ExchangeRunnable implements Runnable {
    final CallExChangeInfo info;
    final CallListenerProxy owner;

    ExchangeRunnable(CallListenerProxy callListenerProxy, CallExChangeInfo callExChangeInfo) {
        this.owner = callListenerProxy;
        this.info = callExChangeInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onCallExchange(this.info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
