/*
 * Repeats the callee's P2pPing3 on the statistics handler every 200 ms until the call connects,
 * statistics stop or the retry limit is reached.
 */
package com.lorlator.mobile.audio.stat;

import com.lorlator.mobile.util.Logger;

final class CalleeSnifferRetryTask implements Runnable {
    final StatsManager statsManager;

    CalleeSnifferRetryTask(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    public final void run() {
        // sniffCount goes back to 0 only in StatsManager.stop, so one start sends at most 20
        // retries plus the ping from CalleeSnifferTask.
        if (!this.statsManager.callConnected && this.statsManager.sniffCount < 20) {
            Logger.info("sdk-statistics", " callee send sniffer p2pPing3");
            this.statsManager.sniffCount = this.statsManager.sniffCount + 1;
            this.statsManager.sendPing3();
            // Once running is false this run still pings, but nothing is scheduled after it.
            if (this.statsManager.running) {
                this.statsManager.statsHandler.postDelayed(this.statsManager.sniffRetryTask, (long) 200);
            }
        }
    }
}
