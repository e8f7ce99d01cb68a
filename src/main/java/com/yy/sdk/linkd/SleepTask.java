/*
 * Runs on the daemon thread when the screen times out and puts the manager into sleep mode. It
 * holds the manager lock, the same lock handleLoginSuccess holds when it chooses between
 * keep-alive and ping.
 */
package com.yy.sdk.linkd;

import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

final class SleepTask implements Runnable {
    final LinkdManager manager;

    SleepTask(LinkdManager linkdManager) {
        this.manager = linkdManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.manager) {
            Logger.info("lorlator-linkd", "[linkd]system enter sleep.");
            DebugLog.log("lorlator-linkd", "[linkd]system enter sleep.");
            // The flag check makes repeated timeouts a no-op, and only a connected client is told
            // about the change.
            if (!this.manager.sleeping) {
                this.manager.sleeping = true;
                if (this.manager.isConnected()) {
                    this.manager.linkdClient.onNetworkChanged();
                }
                if (this.manager.sleepListener != null) {
                    LinkdSleepListener listener = this.manager.sleepListener;
                }
            }
        }
    }
}
