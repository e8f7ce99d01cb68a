/*
 * Holds the stat parts and baselines shared by PeriodicReportTask and FinalReportTask, which both
 * run on the statistics handler, so each report can send differences since the previous one.
 * gatherCallOver swaps the pending periodic run for the final one and waits on doneSignal until
 * FinalReportTask has sent its packet.
 */
package com.lorlator.mobile.audio.stat;

import android.os.Handler;

import com.lorlator.mobile.audio.FrameProcessor;
import com.lorlator.mobile.audio.cap.AudioReportData;
import com.lorlator.mobile.audio.stat.data.P2pPingSummary;
import com.lorlator.mobile.audio.stat.data.StatProvider;
import com.lorlator.mobile.video.stat.PlayStat;

import java.util.concurrent.Semaphore;

final class StatsReporter {
    PlayStat jitterStats;
    /**
     * Counter values from the last report, used as the starting point for the next one's
     * differences.
     */
    int lastJitDiscard;
    int lastLinkCount;
    int lastLinkLoss;
    int lastLost;
    int lastPlayCount;
    int lastSilDiscard;
    MediaCallOverStat callStats = null;
    P2pPingSummary statsBuffer;
    FrameProcessor sender = null;
    StatProvider statsSource = null;
    int sessionId = -1;
    Semaphore doneSignal = new Semaphore(0);
    Handler handler = null;
    AudioReportData paramStats = new AudioReportData();
    MediaCallingStat linkStats = new MediaCallingStat();
    AudioConStat packetStats = new AudioConStat();
    public Runnable reportTask = new PeriodicReportTask(this);
    long prevSendBytes;
    private Runnable callOverTask = new FinalReportTask(this);
    long prevRecvBytes = 0;
    /**
     * Per-bucket baselines; index 0 is never used.
     */
    int[] prevPlayStats = new int[7];
    int[] prevLinkStats = new int[7];
    /**
     * 0 means no report has been sent yet, which the rate code handles as a case of its own.
     */
    long lastReportTime = 0;

    public StatsReporter(int sessionId, Handler handler, StatProvider statProvider, FrameProcessor frameProcessor) {
        this.jitterStats = new PlayStat();
        this.sessionId = sessionId;
        this.handler = handler;
        this.statsSource = statProvider;
        this.sender = frameProcessor;
        this.statsBuffer = new P2pPingSummary();
    }

    /**
     * Called from StatsManager.stop on a thread other than the statistics thread, which it blocks.
     */
    public final void gatherCallOver(MediaCallOverStat callOverStat) {
        this.callStats = callOverStat;
        // Removing the pending periodic report means the final task is the only report still
        // queued.
        this.handler.removeCallbacks(this.reportTask);
        this.handler.post(this.callOverTask);
        // Wait until the final report has been sent on the statistics thread
        try {
            this.doneSignal.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Done only after the wait, so the final task has finished with statsBuffer.
        this.statsBuffer.reset();
    }
}
