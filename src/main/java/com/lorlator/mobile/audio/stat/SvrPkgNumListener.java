/*
 * Handles the incoming NotifyVoicePkgNum message. It turns the server's absolute send count and
 * the local PairStat receive count into differences since the previous message. Both differences
 * go back in a NotifyVoicePkgLoss with the current uptime and localId. Any other uri is ignored.
 */
package com.lorlator.mobile.audio.stat;

import android.os.SystemClock;

import com.lorlator.mobile.audio.stat.data.PairStat;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;

final class SvrPkgNumListener implements UriHandler {
    final StatsManager statsManager;

    SvrPkgNumListener(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    @Override
    public final void dispatch(int uri, ByteBuffer payload) {
        if (uri == 220162) {
            MediaProto.NotifyVoicePkgNum pkg = new MediaProto.NotifyVoicePkgNum();
            // parse reads the buffer's whole backing array. A message that fails to parse gets no
            // reply and leaves the baselines unchanged.
            if (pkg.parse(payload.array())) {
                int delta1 = 0;
                // The difference is 0 unless the count grew. With 500 stored, 520 gives 20, while
                // 30 gives 0 and 30 becomes the new baseline.
                if (pkg.sendCount > this.statsManager.lastSvrSendCount) {
                    delta1 = pkg.sendCount - this.statsManager.lastSvrSendCount;
                }
                this.statsManager.lastSvrSendCount = pkg.sendCount;
                PairStat stat = new PairStat();
                this.statsManager.audioStats.onPairStat(stat);
                int delta2 = 0;
                // Applies the same rule to the local receive count, so a counter that restarts
                // never yields a negative difference.
                if (stat.count > this.statsManager.lastClientRecvCount) {
                    delta2 = stat.count - this.statsManager.lastClientRecvCount;
                }
                this.statsManager.lastClientRecvCount = stat.count;
                this.statsManager.sender.encode(ByteBuffer.wrap(MediaProto.toNotifyVoicePkgLoss(delta1, delta2,
                        (int) SystemClock.uptimeMillis(), this.statsManager.localId)));
                Logger.info("sdk-audio", "[stat-unit]handling NotifyVoicePkgNum, SvrSend:" + delta1 +
                        ", ClientRecv:" + delta2);
            }
        }
    }
}
