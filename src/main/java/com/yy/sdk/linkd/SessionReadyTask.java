/*
 * Posted after a successful login reply to call onDone on the login callback. It then clears the
 * callback, so a later SessionFailTask finds null and reports nothing.
 */
package com.yy.sdk.linkd;

import android.os.RemoteException;

final class SessionReadyTask implements Runnable {
    final LinkdClient client;

    SessionReadyTask(LinkdClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        if (this.client.callback != null) {
            try {
                this.client.callback.onDone();
                this.client.callback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
