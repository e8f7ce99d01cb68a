/*
 * Forwards the raw int state from onCallStateChanged to the listener on the main thread without
 * mapping it to CallState; a RemoteException is printed.
 */
package com.yy.sdk.callfacade;

import android.os.RemoteException;

final class StatusRunnable implements Runnable {
    final CallListenerProxy owner;
    final int status;

    StatusRunnable(CallListenerProxy callListenerProxy, int status) {
        this.owner = callListenerProxy;
        this.status = status;
    }

    @Override
    public final void run() {
        try {
            this.owner.listener.onCallStateChanged(this.status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
