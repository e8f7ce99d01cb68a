/*
 * Resets the server send and client receive counts that SvrPkgNumListener diffs against, so the
 * next NotifyVoicePkgNum is counted from zero.
 */
package com.lorlator.mobile.audio.stat;

import com.lorlator.mobile.audio.CloseListener;

final class StatsResetListener implements CloseListener {
    final StatsManager statsManager;

    StatsResetListener(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    @Override
    public final void onClose() {
        this.statsManager.lastSvrSendCount = 0;
        this.statsManager.lastClientRecvCount = 0;
    }
}
