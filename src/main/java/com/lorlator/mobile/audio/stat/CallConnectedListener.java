/*
 * Runs once the connection reports ready. It sets StatsManager.callConnected, which also stops the
 * callee's sniffer retries. It then notifies the connect listener, stamps the connect end and
 * keeps the ping history byte totals as the baseline for the final Kbps figures. A caller then
 * sends three P2pPing3 messages.
 */
package com.lorlator.mobile.audio.stat;

import com.lorlator.mobile.connection.ReadyListener;
import com.lorlator.mobile.util.Logger;

import java.util.List;

final class CallConnectedListener implements ReadyListener {
    final StatsManager statsManager;

    CallConnectedListener(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    public final void onReady() {
        // The flag turns repeated onReady calls into no-ops until StatsManager.resetStats clears
        // it.
        if (!this.statsManager.callConnected) {
            Logger.info("sdk-statistics", "======call connected");
            this.statsManager.callConnected = true;
            if (this.statsManager.connectListener != null) {
                this.statsManager.connectListener.onEvent();
            }
            // callSession is used without a null check, so StatsManager.startConnect must have run
            // before the connection becomes ready.
            this.statsManager.callSession.markConnectEnd();
            List list = this.statsManager.audioStats.getPingHistory();
            // Read back through getLastUpdate and getStartTime, and subtracted from the totals by
            // FinalReportTask.
            this.statsManager.recvBytes = StatsManager.sumRecvBytes(list);
            this.statsManager.sendBytes = StatsManager.sumSendBytes(list);
            if (this.statsManager.isCaller) {
                Logger.info("sdk-statistics", "caller send ack p2pPing3");
                for (int i = 0; i < 3; i++) {
                    this.statsManager.sendPing3();
                }
            }
        }
    }
}
