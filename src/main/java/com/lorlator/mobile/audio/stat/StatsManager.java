/*
 * Runs call statistics on its own HandlerThread and is the StatProvider the report tasks read
 * from. start creates the thread, posts the callee sniffer pings, the AudioStatCollector after 1
 * s, the periodic report after 60 s and the CpuUsageMonitor after 2.5 s. stop ends them, closes
 * the MediaCallOverStat timings and blocks until the final report is sent. startConnect,
 * stopConnect, pauseConnect and resumeConnect mark times on one MediaCallOverStat. setIds,
 * setCaller and setMediaCallback must come before start, because their values are read there.
 */
package com.lorlator.mobile.audio.stat;

import android.os.Handler;
import android.os.HandlerThread;

import com.lorlator.mobile.audio.CloseListener;
import com.lorlator.mobile.audio.FrameProcessor;
import com.lorlator.mobile.audio.LossRateSource;
import com.lorlator.mobile.audio.StopListener;
import com.lorlator.mobile.audio.stat.data.DelayProvider;
import com.lorlator.mobile.audio.stat.data.P2pPingSummary;
import com.lorlator.mobile.audio.stat.data.PairStat;
import com.lorlator.mobile.audio.stat.data.PingListener;
import com.lorlator.mobile.audio.stat.data.PlaybackStat;
import com.lorlator.mobile.audio.stat.data.PlayerStatSource;
import com.lorlator.mobile.audio.stat.data.StatProvider;
import com.lorlator.mobile.audio.stat.data.VoiceStat;
import com.lorlator.mobile.connection.ReadyListener;
import com.lorlator.mobile.mediasdk.AudioPlayer;
import com.lorlator.mobile.mediasdk.AudioStatsCallback;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;
import java.util.List;

public final class StatsManager implements StatProvider {
    private HandlerThread statsThread;
    private CpuUsageMonitor loopTask = null;
    PingListener audioStats = null;
    private DelayProvider codecInfo = null;
    private PlayerStatSource playerSource = null;
    private int streamType = 1;
    FrameProcessor sender = null;
    /**
     * -1 until setIds. It is copied into StatsReporter as its session id when start runs.
     */
    int localId = -1;
    private int remoteId = -1;
    boolean isCaller = false;
    private AudioStatsCallback mediaCallback = null;
    private AudioStatCollector periodicTask = null;
    private StatsReporter reporter = null;
    /**
     * True between start and stop. CalleeSnifferRetryTask checks it before scheduling another
     * retry.
     */
    boolean running = false;
    Handler statsHandler;
    /**
     * Created once by startConnect. stop and CallConnectedListener use it without a null check.
     */
    MediaCallOverStat callSession = null;
    private boolean isP2p = false;
    /**
     * The last absolute counts from NotifyVoicePkgNum and PairStat, which SvrPkgNumListener diffs
     * against. resetListener sets both to 0.
     */
    int lastSvrSendCount = 0;
    int lastClientRecvCount = 0;
    StopListener connectListener = null;
    boolean callConnected = false;
    int sniffCount = 0;
    Runnable sniffRetryTask = new CalleeSnifferRetryTask(this);
    public CloseListener resetListener = new StatsResetListener(this);
    /**
     * Byte totals of the ping history, stored by CallConnectedListener at connect and 0 before
     * that.
     */
    long recvBytes = 0;
    long sendBytes = 0;
    public ReadyListener callConnectListener = new CallConnectedListener(this);
    public final UriHandler pkgListener = new SvrPkgNumListener(this);

    public StatsManager(PingListener pingListener, PlayerStatSource playerStatSource, FrameProcessor frameProcessor, DelayProvider delayProvider) {
        this.audioStats = pingListener;
        this.playerSource = playerStatSource;
        this.sender = frameProcessor;
        this.codecInfo = delayProvider;
    }

    /**
     * Returns the statistics handler, which is null before the first start.
     */
    public final Handler onClose() {
        return this.statsHandler;
    }

    /**
     * Sends a P2pPing3 from localId to remoteId with fixed values, so setIds must have run first.
     */
    final void sendPing3() {
        int[] values = new int[1];
        values[0] = -1;
        this.sender.encode(ByteBuffer.wrap(MediaProto.toP2pPing3(this.remoteId, this.localId, 0, 1, new long[]{0}, values)));
    }

    public final void setIds(int localId, int remoteId) {
        this.localId = localId;
        this.remoteId = remoteId;
    }

    public final void setCaller(boolean caller) {
        this.isCaller = caller;
    }

    /**
     * synchronized with stop so the two cannot interleave; a second start while running does
     * nothing.
     */
    public final synchronized void start() {
        if (!this.running) {
            Logger.info("sdk-statistics", "statistics thread start begin");
            this.statsThread = new HandlerThread("statistics thread");
            this.statsThread.start();
            this.running = true;
            this.statsHandler = new Handler(this.statsThread.getLooper());
            // The callee keeps pinging the caller until the call is connected
            if (!(this.isCaller || SdkConfig.getInstance().isSnifferDisabled())) {
                this.statsHandler.post(new CalleeSnifferTask(this));
                this.statsHandler.postDelayed(this.sniffRetryTask, 200);
            }
            // The collector receives mediaCallback as it stands now; setting it later does not
            // reach this collector.
            this.periodicTask = new AudioStatCollector(this.statsHandler, this, this.mediaCallback);
            this.reporter = new StatsReporter(this.localId, this.statsHandler, this, this.sender);
            this.loopTask = new CpuUsageMonitor(this.statsHandler);
            this.statsHandler.postDelayed(this.periodicTask, 1000);
            this.statsHandler.postDelayed(this.reporter.reportTask, 60000);
            this.statsHandler.postDelayed(this.loopTask, 2500);
            Logger.info("sdk-statistics", "statistics thread start end");
        }
    }

    /**
     * The final report must run on the statistics thread, so stop must not be called from that
     * thread or the wait in gatherCallOver never ends.
     */
    public final synchronized void stop() {
        if (this.running) {
            Logger.info("sdk-statistics", "statistics thread stop begin");
            this.running = false;
            this.connectListener = null;
            this.sniffCount = 0;
            // Periodic sampling and CPU monitoring stop first, so they no longer change figures
            // the final report reads.
            this.periodicTask.stop();
            this.loopTask.stop();
            this.callSession.endP2pSpan();
            this.callSession.updatePlayStats();
            this.callSession.markSpanEnd();
            // Blocks until FinalReportTask has sent the call-over packet and released the
            // semaphore.
            this.reporter.gatherCallOver(this.callSession);
            // Anything still queued, such as sniffer retries, is dropped only after the final
            // report, then the looper is quit.
            this.statsHandler.removeCallbacksAndMessages(null);
            this.statsThread.quit();
            Logger.info("sdk-statistics", "statistics thread stop end");
        }
    }

    /**
     * Clears AudioPlayer's static play counters and callConnected, so the next onReady is handled
     * again.
     */
    public final void resetStats() {
        AudioPlayer.playStartTime = 0;
        AudioPlayer.notPlayCount = 0;
        this.callConnected = false;
    }

    public final void setMediaCallback(AudioStatsCallback audioStatsCallback) {
        this.mediaCallback = audioStatsCallback;
    }

    public final void setConnectListener(StopListener stopListener) {
        this.connectListener = stopListener;
    }

    /**
     * Returns the player count, which the reports store as playerNum.
     */
    public final int getTotalCount() {
        return this.playerSource.getPlayerSize();
    }

    public final int getDupCount() {
        return this.playerSource.getLastPlayerCodec();
    }

    public final List getHistory() {
        return this.playerSource.getAudioPlayerStat();
    }

    /**
     * The codec delay getters return average, minimum and maximum delay. The reports put the
     * minimum and maximum into the send packet fields.
     */
    public final int getNormalCount() {
        return this.codecInfo.getAvgDelay();
    }

    public final int getPlayCount() {
        return this.codecInfo.getMinDelay();
    }

    public final int getLossCount() {
        return this.codecInfo.getMaxDelay();
    }

    public final List getDiscardHistory() {
        return this.audioStats.getPingHistory();
    }

    public final void fillPairStat(PairStat pairStat) {
        this.audioStats.onPairStat(pairStat);
    }

    /**
     * Reads from loopTask, which is null before start.
     */
    public final int getDiscardCount() {
        return this.loopTask.readPeakRate();
    }

    public final int getSilenceDiscardCount() {
        return CpuUsageMonitor.getTotalPssMemory();
    }

    public final void fillPingSummary(P2pPingSummary p2pPingSummary) {
        this.audioStats.onPingSummary(p2pPingSummary);
    }

    /**
     * Adds lastTime and endTime of each entry; an empty list gives 0. Every element must be a
     * PlaybackStat, or the loop throws ClassCastException.
     */
    static long sumSendBytes(List list) {
        long total = 0;
        for (PlaybackStat playbackStat : (List<PlaybackStat>) list) {
            total += playbackStat.lastTime + playbackStat.endTime;
        }
        return total;
    }

    /**
     * Adds totalBytes and startTime of each entry; CallConnectedListener and both report tasks use
     * it as the receive total.
     */
    static long sumRecvBytes(List list) {
        long total = 0;
        for (PlaybackStat playbackStat : (List<PlaybackStat>) list) {
            total += playbackStat.totalBytes + playbackStat.startTime;
        }
        return total;
    }

    /**
     * Always 1 here, because streamType is never changed in this class.
     */
    public final int getJitterLen() {
        return this.streamType;
    }

    /**
     * Returns the send snapshot from connect time; getLastUpdate returns the receive snapshot.
     */
    public final long getStartTime() {
        return this.sendBytes;
    }

    public final long getLastUpdate() {
        return this.recvBytes;
    }

    /**
     * Only the first call creates the session and marks the connect start; later calls only log
     * until callSession is replaced.
     */
    public final void startConnect() {
        Logger.info("sdk-statistics", "======start to connect");
        if (this.callSession == null) {
            this.callSession = new MediaCallOverStat(this.isCaller, this.isP2p);
            this.callSession.markConnectStart();
        }
    }

    public final void stopConnect() {
        if (this.callSession != null) {
            this.callSession.markCallStart();
        }
    }

    public final void pauseConnect() {
        if (this.callSession != null) {
            this.callSession.markP2pSwitch();
        }
    }

    public final void resumeConnect() {
        if (this.callSession != null) {
            this.callSession.endP2pSpan();
        }
    }

    /**
     * Returns null before start, because the collector is created there.
     */
    public final LossRateSource getStatsTimer() {
        return this.periodicTask;
    }

    public final void fillVoiceStat(VoiceStat voiceStat) {
        this.playerSource.getVoiceStat(voiceStat);
        Logger.info("sdk-audio", voiceStat.toString());
    }
}
