/*
 * Holds one CallRejectInfo from CallListenerProxy.onCallRejected and passes it to the listener on
 * the main thread; a RemoteException is printed and the event is not retried.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.call.data.CallRejectInfo;

final class RejectRunnable implements Runnable {
    final CallRejectInfo info;
    final CallListenerProxy owner;

    RejectRunnable(CallListenerProxy callListenerProxy, CallRejectInfo callRejectInfo) {
        this.owner = callListenerProxy;
        this.info = callRejectInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onCallRejected(this.info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
