/*
 * Receives the login result for the pending connection that LinkdConnectTask started. In both
 * outcomes it first cancels the reconnect timer. Then, under the manager lock, it promotes or
 * tears down loggingInClient and clears that field. Only after leaving the lock does it report the
 * outcome to the queued connect callbacks.
 */
package com.yy.sdk.linkd;

import android.os.IBinder;

import com.yy.sdk.service.ResultListener;
import com.yy.sdk.util.DaemonThreads;

final class LinkdConnectCallback implements ResultListener {
    final LinkdConnectTask task;

    
    LinkdConnectCallback(LinkdConnectTask linkdConnectTask) {
        this.task = linkdConnectTask;
    }

    @Override
    public final void onDone() {
        // Without this removal, the delayed ReconnectTask that connectNow posted would still fire
        // after the login has already finished.
        DaemonThreads.getDaemonHandler().removeCallbacks(this.task.manager.reconnectTask);
        synchronized (this.task.manager) {
            this.task.manager.handleLoginSuccess(this.task.manager.loggingInClient);
            this.task.manager.loggingInClient = null;
        }
        // This runs after the manager lock is released, so the connect callbacks are not invoked
        // while the manager monitor is held.
        this.task.manager.notifyConnResult(true, 0);
    }

    @Override
    public final void onCode(int errCode) {
        DaemonThreads.getDaemonHandler().removeCallbacks(this.task.manager.reconnectTask);
        synchronized (this.task.manager) {
            // Failure goes through onDisconnected, which resets state to 0 only if the pending
            // connection is current or none is.
            this.task.manager.onDisconnected(this.task.manager.loggingInClient, errCode);
            this.task.manager.loggingInClient = null;
        }
        this.task.manager.notifyConnResult(false, errCode);
    }


    @Override
    public final IBinder asBinder() {
        return null;
    }
}
