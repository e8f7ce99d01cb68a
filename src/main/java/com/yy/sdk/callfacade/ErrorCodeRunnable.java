/*
 * Forwards the int code from CallListenerProxy.onCallStopped unchanged to the listener's
 * onCallStopped on the main thread, printing any RemoteException.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

final class ErrorCodeRunnable implements Runnable {
    final int code;
    final CallListenerProxy owner;

    ErrorCodeRunnable(CallListenerProxy callListenerProxy, int resCode) {
        this.owner = callListenerProxy;
        this.code = resCode;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onCallStopped(this.code);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
