/*
 * Sends the callee's first P2pPing3 as soon as statistics start; CalleeSnifferRetryTask sends the
 * later ones.
 */
package com.lorlator.mobile.audio.stat;

import com.lorlator.mobile.util.Logger;

final class CalleeSnifferTask implements Runnable {
    final StatsManager statsManager;

    CalleeSnifferTask(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    public final void run() {
        Logger.info("sdk-statistics", " callee send sniffer p2pPing3");
        this.statsManager.sendPing3();
    }
}
