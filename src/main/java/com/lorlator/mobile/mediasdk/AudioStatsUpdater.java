/*
 * Folds each statistics snapshot into the owning MediaApi. It copies the latest rates and text,
 * pushes a ratio to the codec bridge, and adds the per-snapshot deltas to running counters. It
 * then records the snapshot in the owner's ring of StatsEntry slots while holding the MediaApi
 * monitor.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.stat.data.AudioStatSnapshot;
import com.lorlator.mobile.video.engine.VideoEngine;

final class AudioStatsUpdater implements AudioStatsCallback {
    final MediaApi owner;

    AudioStatsUpdater(MediaApi api) {
        this.owner = api;
    }

    @Override
    public final void onAudioStats(AudioStatSnapshot statSnapshot) {
        this.owner.lastLoss = statSnapshot.sendRate;
        this.owner.lastJitter = statSnapshot.recvRate;
        int pkgCount = statSnapshot.firstSize;
        int fecCount = statSnapshot.firstVersion;
        // The ratio is firstVersion / (firstSize - firstVersion), so firstSize 12 and firstVersion
        // 4 give 4 / 8 = 0.5; it is skipped when the difference is zero or negative, which also
        // avoids dividing by zero.
        if (pkgCount - fecCount > 0) {
            VideoEngine.getCodecBridge().setScale(((float) fecCount) / ((float) (pkgCount - fecCount)));
        }
        if (this.owner.mediaListener != null) {
            MediaEventListener mediaEventListener = this.owner.mediaListener;
        }
        this.owner.sendCount += statSnapshot.sendDelta;
        this.owner.recvCount += statSnapshot.recvDelta;
        this.owner.lastInfo = statSnapshot.statsText;
        synchronized (this.owner) {
            // Slots are created lazily, so a ring fresh from connect holds nulls until each index
            // is first written.
            if (this.owner.statsRing[this.owner.ringIndex.intValue()] == null) {
                this.owner.statsRing[this.owner.ringIndex.intValue()] = new StatsEntry();
            }
            this.owner.statsRing[this.owner.ringIndex.intValue()].timestamp = statSnapshot.elapsedMs;
            this.owner.statsRing[this.owner.ringIndex.intValue()].sendCount = statSnapshot.sendDelta;
            this.owner.statsRing[this.owner.ringIndex.intValue()].recvCount = statSnapshot.recvDelta;
            this.owner.sendSum += (long) this.owner.statsRing[this.owner.ringIndex.intValue()].sendCount;
            this.owner.recvSum += (long) this.owner.statsRing[this.owner.ringIndex.intValue()].recvCount;
            // With the default ringSize of 3 the index cycles 0, 1, 2, 0.
            this.owner.ringIndex = Integer.valueOf((this.owner.ringIndex.intValue() + 1) % this.owner.ringSize);
        }
    }
}
