/*
 * Runnable run on system wakeup. Under the manager's monitor, it clears the sleeping flag and, if
 * the manager is connected, tells linkdClient the network changed; when the manager is not
 * sleeping, it only logs.
 */
package com.yy.sdk.linkd;

import com.yy.sdk.util.Logger;

final class WakeupTask implements Runnable {
    final LinkdManager manager;

    WakeupTask(LinkdManager manager) {
        this.manager = manager;
    }

    public final void run() {
        synchronized (this.manager) {
            Logger.info("lorlator-linkd", "[linkd]system wakeup.");
            if (this.manager.sleeping) {
                this.manager.sleeping = false;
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
