/*
 * Posted by CallListenerProxy.onCallEnded; when the main looper runs it, the end info goes to
 * onCallEnded, and a RemoteException is printed, not rethrown.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.call.data.CallEndInfo;

final class EndRunnable implements Runnable {
    final CallEndInfo info;
    final CallListenerProxy owner;

    EndRunnable(CallListenerProxy callListenerProxy, CallEndInfo callEndInfo) {
        this.owner = callListenerProxy;
        this.info = callEndInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onCallEnded(this.info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
