/*
 * Posted by notifyDisconnect to report a failure code to the login callback on the daemon handler.
 * The callback is cleared only after onCode returns, so a RemoteException leaves it set for a
 * later report.
 */
package com.yy.sdk.linkd;

import android.os.RemoteException;

final class SessionFailTask implements Runnable {
    final LinkdClient client;
    final int errorCode;

    SessionFailTask(LinkdClient client, int errorCode) {
        this.client = client;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        if (this.client.callback != null) {
            try {
                this.client.callback.onCode(this.errorCode);
                this.client.callback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
