/*
 * Gathers audio statistics once a second on a Handler and passes a snapshot to a callback. Each
 * run measures the time since the previous run and sums byte counters from the provider's discard
 * history into send and receive rates. It also sums counters from the plain history into two
 * rolling windows that yield a loss ratio, and takes deltas of the play and normal counts. Totals
 * kept from the last run make each figure a difference, so runs on one object must happen in
 * sequence. run reposts itself until stop is called.
 */
package com.lorlator.mobile.audio.stat;

import android.os.Handler;
import android.os.SystemClock;

import com.lorlator.mobile.audio.LossRateSource;
import com.lorlator.mobile.audio.stat.data.AudioStatSnapshot;
import com.lorlator.mobile.audio.stat.data.PlaybackStat;
import com.lorlator.mobile.audio.stat.data.StatProvider;
import com.lorlator.mobile.mediasdk.AudioStatsCallback;
import com.lorlator.mobile.mediasdk.StatsCounters;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.RollingSum;

import java.util.List;

final class AudioStatCollector implements LossRateSource, Runnable {
    private long lastRunTime = 0;
    private boolean running = true;
    /**
     * Supplies both history lists and the play and normal counts read on each run.
     */
    private StatProvider reportSink = null;
    private int prevSendCount = 0;
    private int prevRecvCount = 0;
    private int prevSendBytes = 0;
    private int prevRecvBytes = 0;
    private RollingSum sendWindow = null;
    private RollingSum recvWindow = null;
    private Handler handler = null;
    /**
     * Last computed loss ratio; it keeps its old value when both windows sum to zero.
     */
    private float lossRatio = 0;
    private AudioStatsCallback mediaSdk = null;

    public AudioStatCollector(Handler hdl, StatProvider sp, AudioStatsCallback cb) {
        this.sendWindow = new RollingSum(5);
        this.recvWindow = new RollingSum(5);
        this.handler = hdl;
        this.reportSink = sp;
        this.mediaSdk = cb;
    }

    /**
     * Only prevents the next repost; a run already queued on the handler still executes once more.
     */
    public final synchronized void stop() {
        this.running = false;
    }

    @Override
    public final void run() {
        long thisRunTime;
        int elapsedMs;
        int sendCodecWord;
        int legacyCodecWord;
        int sendKbps;
        int recvKbps;
        int normalDelta;
        int droppedDelta;
        StringBuilder statsText;
        boolean versionCaptured;
        int totalSendBytes;
        int totalRecvBytes;
        int totalDroppedSends;
        int totalDroppedRecvs;

        sendCodecWord = 0;
        legacyCodecWord = 0;
        sendKbps = 0;
        recvKbps = 0;
        thisRunTime = SystemClock.uptimeMillis();

        if (this.lastRunTime == 0) {
            // The first run has no earlier timestamp, so a nominal 1000 ms stands in as the
            // interval for the rate formula.
            elapsedMs = 1000;
        } else {
            elapsedMs = (int)(thisRunTime - this.lastRunTime);
        }

        this.lastRunTime = thisRunTime;
        statsText = new StringBuilder();

        List<PlaybackStat> sendStats = this.reportSink.getDiscardHistory();
        List<StatsCounters> recvStats = this.reportSink.getHistory();

        if (sendStats != null && !sendStats.isEmpty()) {
            totalSendBytes = 0;
            totalRecvBytes = 0;
            versionCaptured = false;
            for (PlaybackStat stat : sendStats) {
                // Only the first entry supplies these two values.
                if (!versionCaptured) {
                    // A value of zero or less leaves the default 0 in place.
                    if (stat.size > 0) {
                        sendCodecWord = stat.size;
                    }
                    if (stat.version > 0) {
                        legacyCodecWord = stat.version;
                    }
                    versionCaptured = true;
                }
                // Each entry adds two of its fields to each running total, narrowed to int.
                totalSendBytes = (int) (totalSendBytes + (stat.startTime + stat.totalBytes));
                totalRecvBytes = (int) (totalRecvBytes + (stat.endTime + stat.lastTime));
                // The text gets one "address:recvCount,codec;" group per entry, with the address
                // formatted from sendCount.
                statsText.append(NetworkUtils.intToIp(stat.sendCount));
                statsText.append(":");
                statsText.append(stat.recvCount).append(",");
                statsText.append(stat.codec).append(";");
            }
            // Rate is the growth since the last run, scaled to one second: totals moving from 5000
            // to 7000 over 2000 ms give (2000*1000)/2000 = 1000.
            sendKbps = ((totalSendBytes - this.prevSendBytes) * 1000) / elapsedMs;
            recvKbps = ((totalRecvBytes - this.prevRecvBytes) * 1000) / elapsedMs;
            // Stored only when the list has entries, so an empty list leaves the baseline for the
            // next non-empty run.
            this.prevSendBytes = totalSendBytes;
            this.prevRecvBytes = totalRecvBytes;
            // A shrinking total gives a negative rate; both rates are then zeroed together.
            if (sendKbps < 0 || recvKbps < 0) {
                sendKbps = 0;
                recvKbps = 0;
            }
        }

        if (recvStats == null || recvStats.isEmpty()) {
            totalDroppedSends = 0;
            totalDroppedRecvs = 0;
        } else {
            totalDroppedSends = 0;
            totalDroppedRecvs = 0;
            for (StatsCounters counter : recvStats) {
                totalDroppedSends += counter.countB;
                totalDroppedRecvs = counter.countC + totalDroppedRecvs;
            }
        }

        // Deltas of the provider's play and normal counts since the previous run; the values just
        // read become the next baseline.
        normalDelta = this.reportSink.getPlayCount() - this.prevSendCount;
        this.prevSendCount = this.reportSink.getPlayCount();
        droppedDelta = this.reportSink.getNormalCount() - this.prevRecvCount;
        this.prevRecvCount = this.reportSink.getNormalCount();
        // The countC sum feeds sendWindow and the countB sum feeds recvWindow; both windows are
        // built with size 5.
        this.sendWindow.add(totalDroppedRecvs);
        this.recvWindow.add(totalDroppedSends);

        int lossNumerator = this.recvWindow.getSum();
        int lossDenominator = this.sendWindow.getSum() + this.recvWindow.getSum();
        if (lossDenominator > 0) {
            // Ratio of recvWindow's sum to both sums: 10 and 90 give 10/100 = 0.1.
            this.lossRatio = (lossNumerator * 1.0f) / lossDenominator;
        }

        AudioStatSnapshot snapshot = new AudioStatSnapshot();
        snapshot.elapsedMs = elapsedMs;
        snapshot.firstSize = sendCodecWord;
        snapshot.firstVersion = legacyCodecWord;
        snapshot.sendRate = sendKbps;
        snapshot.recvRate = recvKbps;
        snapshot.sendDelta = normalDelta;
        snapshot.recvDelta = droppedDelta;
        snapshot.statsText = statsText.toString();

        // Without a callback the snapshot is built and dropped, but the baselines above still
        // advance.
        if (this.mediaSdk != null) {
            this.mediaSdk.onAudioStats(snapshot);
        }

        if (this.running) {
            // Reposts 1000 ms after this run ends, so elapsedMs is usually a little over 1000.
            this.handler.postDelayed(this, 1000);
        }
    }

    @Override
    public final float getLossRate() {
        return this.lossRatio;
    }
}
