/*
 * Carries one alerting event posted by CallListenerProxy and hands it to onCallAlerting on the
 * main thread; a RemoteException is only printed, with no retry.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.call.data.CallAlertingInfo;

final class AlertingRunnable implements Runnable {
    final CallAlertingInfo info;
    final CallListenerProxy owner;

    AlertingRunnable(CallListenerProxy callListenerProxy, CallAlertingInfo callAlertingInfo) {
        this.owner = callListenerProxy;
        this.info = callAlertingInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onCallAlerting(this.info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
