/*
 * Carries one accepted-call event from CallListenerProxy to the main thread, then calls
 * onCallAccepted; a RemoteException from the listener is printed and the event is dropped.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

import com.yy.sdk.call.data.CallAcceptInfo;

final class AcceptRunnable implements Runnable {
    final CallAcceptInfo info;
    final CallListenerProxy owner;

    AcceptRunnable(CallListenerProxy callListenerProxy, CallAcceptInfo callAcceptInfo) {
        this.owner = callListenerProxy;
        this.info = callAcceptInfo;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onCallAccepted(this.info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
