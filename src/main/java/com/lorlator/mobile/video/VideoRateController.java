/*
 * Adapts the encoder's code rate, frame rate and I-frame interval to network feedback. updateStats
 * measures local counters and byte totals since its previous call, stores a NetStats in
 * statTracker, and posts a StatSendTask that sends it to the peer. onRecvStat takes the peer's
 * NetStats, picks FEC redundancy from round-trip time and link loss, recomputes the rates and
 * pushes them to the codec and the send window. After five consecutive reports at the minimum code
 * rate, it resets to the base rate, halved on the first reset. VsConnectionListener and
 * EncodeSizeHandler feed connection resets and lossScale changes back in.
 */
package com.lorlator.mobile.video;

import android.os.Handler;
import android.os.SystemClock;

import com.lorlator.mobile.connection.ConnectStateListener;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.EncodeSizeListener;
import com.lorlator.mobile.video.codec.VideoEncoderApi;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.fec.FrameState;
import com.lorlator.mobile.video.network.congestion.WindowAverage;
import com.lorlator.mobile.video.send.packet.NetStats;
import com.lorlator.mobile.video.stat.BoundedCache;
import com.lorlator.mobile.video.stat.PlayStat;


public final class VideoRateController {
    /**
     * Paired by index with FRAME_RATE_STEPS: entry i, multiplied by lossScale, is the bitrate from
     * which FRAME_RATE_STEPS[i] fps is chosen. Both tables need the same length and ascending
     * order for the top-down scans to pick the highest step.
     */
    private static final int[] BITRATE_STEPS;
    private static final int[] FRAME_RATE_STEPS;
    /**
     * Amounts cut from the codec's current code rate when the peer reports at least 10% frame
     * loss; the index grows by one per further tenth of loss, up to 2.
     */
    private static final int[] LOSS_CODE_RATE_STEPS;
    /**
     * The rate that connection events restore and that a low-rate reset halves once.
     */
    int baseCodeRate;
    private Handler handler;
    private int lastAvgDecodeTime;
    private int lastCaptureCount;
    private long lastDecodeBytes;
    private int lastFrameLost;
    private int lastLostPkts;
    private int lastPlayCodeErr;
    private int lastPlayCount;
    private int lastPlayLost;
    private int lastPlayPkts;
    private long lastRecvBytes;
    private long lastRecvBytesAlt;
    private int lastRecvPkts;
    private int lastRto;
    private int lastSendCount;
    private long lastSendBytes;
    /**
     * Zero until the first updateStats call, so rates are produced only from the second call on.
     */
    private long lastStatTimeMs;
    private int captureCount;
    private EncodeSizeListener encodeListener;
    int frameRate;
    /**
     * Set by setScale and reported as audioResend in each local sample.
     */
    private float scale;
    private int sendCount;
    int iFrameInterval;
    /**
     * Holds the send-window samples given to setSendWindow; in the muted branch its average times
     * 8 caps the send rate.
     */
    private WindowAverage networkSender;
    private int sendRate;
    /**
     * Starts at 12 and is recomputed from rto and frame rate after each non-reset peer report; it
     * is reported in local stats.
     */
    private int sendWindowFrames;
    /**
     * Written by EncodeSizeHandler from the encode size; it scales every bitrate threshold in both
     * table lookups.
     */
    float lossScale;
    /**
     * Peer reports added by onRecvStat; statTracker holds the local samples made by updateStats.
     */
    private BoundedCache recvStats;
    BoundedCache statTracker;
    private int playCount;
    private float sendFrameRate;
    private int playFrameRate;
    private int maxCpuFreq;
    /**
     * One FrameState reused across reports: it is filled from the stream's output state, adjusted,
     * then written back.
     */
    private FrameState fecParams;
    int codeRate;
    /**
     * Counts consecutive peer reports that leave codeRate at or below minCodeRate; five trigger a
     * reset.
     */
    private int lowRateCount;
    private ConnectStateListener connListener;
    private int minCodeRate;
    private int maxCodeRate;
    /**
     * Set after the first low-rate reset so that later resets reuse baseCodeRate instead of
     * halving it again.
     */
    private boolean videoReset;
    private boolean singleCore;

    static {
        int[] bitrates = new int[16];
        bitrates[0] = 10000;
        bitrates[1] = 20000;
        bitrates[2] = 30000;
        bitrates[3] = 40000;
        bitrates[4] = 50000;
        bitrates[5] = 100000;
        bitrates[6] = 120000;
        bitrates[7] = 140000;
        bitrates[8] = 160000;
        bitrates[9] = 180000;
        bitrates[10] = 200000;
        bitrates[11] = 240000;
        bitrates[12] = 280000;
        bitrates[13] = 320000;
        bitrates[14] = 360000;
        bitrates[15] = 400000;
        BITRATE_STEPS = bitrates;
        int[] frameRates = new int[16];
        frameRates[0] = 1;
        frameRates[1] = 2;
        frameRates[2] = 3;
        frameRates[3] = 4;
        frameRates[4] = 5;
        frameRates[5] = 5;
        frameRates[6] = 6;
        frameRates[7] = 7;
        frameRates[8] = 8;
        frameRates[9] = 9;
        frameRates[10] = 10;
        frameRates[11] = 11;
        frameRates[12] = 12;
        frameRates[13] = 13;
        frameRates[14] = 14;
        frameRates[15] = 15;
        FRAME_RATE_STEPS = frameRates;
        int[] lossSteps = new int[3];
        lossSteps[0] = 40000;
        lossSteps[1] = 60000;
        lossSteps[2] = 100000;
        LOSS_CODE_RATE_STEPS = lossSteps;
    }

    public VideoRateController() {
        super();
        this.frameRate = 5;
        this.playFrameRate = 5;
        this.codeRate = 1000;
        this.sendRate = 1000;
        this.iFrameInterval = 5;
        this.baseCodeRate = 1000;
        this.sendFrameRate = 5f;
        this.handler = new Handler(SharedThreads.getLooper());
        this.lossScale = 1f;
        this.encodeListener = new EncodeSizeHandler(this);
        this.connListener = new VsConnectionListener(this);
        this.maxCpuFreq = 800000;
        this.singleCore = NetworkUtils.isSingleCore();
        this.minCodeRate = 1000;
        this.maxCodeRate = 2000000;
        this.fecParams = new FrameState();
        this.sendWindowFrames = 12;
        this.lowRateCount = 0;
        this.videoReset = false;
        this.networkSender = new WindowAverage();
        this.statTracker = new BoundedCache(3, new NetStats(), new NetStats());
        this.lastDecodeBytes = 0;
        this.lastAvgDecodeTime = 0;
        this.lastRecvBytes = 0;
        this.lastPlayPkts = 0;
        this.lastPlayLost = 0;
        this.lastPlayCodeErr = 0;
        this.lastRecvBytesAlt = 0;
        this.recvStats = new BoundedCache(3, new NetStats(), new NetStats());
        this.lastRto = 0;
        int maxFreq = NetworkUtils.getMaxCpuFreq();
        // A negative result keeps the 800000 default, which matters for the 1000000 check in
        // useLowCodeRateEnhancement.
        if(maxFreq >= 0) {
            this.maxCpuFreq = maxFreq;
        }

        VideoEngine.getController().getConnection().addListener(this.connListener);
        Logger.info("yy-video", "CPU info: max freq = " + this.maxCpuFreq + ", isSingle = " + this.singleCore);
    }

    public final void setBaseCodeRate(int videoRate) {
        this.baseCodeRate = videoRate;
        this.applyCodeRate(videoRate);
    }

    /**
     * Sets code and send rate to the same value and takes the frame rate from the tables. The
     * I-frame interval and play frame rate copy the frame rate. Example: 150000 with lossScale 1
     * first reaches BITRATE_STEPS[7] = 140000, so all three become 7 before the codec is reset. No
     * min/max clamp is applied here.
     */
    public final void applyCodeRate(int rate) {
        this.codeRate = rate;
        this.sendRate = this.codeRate;
        this.frameRate = this.frameRateForBitrate(rate);
        this.iFrameInterval = this.frameRate;
        this.playFrameRate = this.frameRate;
        VideoEngine.getCodec().resetparams(this.frameRate, this.codeRate, this.iFrameInterval, this.useLowCodeRateEnhancement(), this.playFrameRate);
    }

    public final int getFrameRate2() {
        return this.frameRate;
    }

    public final int getConfigCodeRate() {
        return this.codeRate;
    }

    public final int getBaseCodeRate() {
        return this.baseCodeRate;
    }

    public final int getCaptureCount() {
        return this.captureCount;
    }

    public final int getMaxBitrate() {
        return this.maxCodeRate;
    }

    /**
     * onRecvStat overwrites this on its next report.
     */
    public final void setSendRate(int rate) {
        this.sendRate = rate;
    }

    public final int getSendRate() {
        return this.sendRate;
    }

    public final void attachEncoder(VideoEncoderApi videoEncoder) {
        videoEncoder.addEncodeChangeListener(this.encodeListener);
    }

    /**
     * These bounds are enforced only in onRecvStat's clamps and the low-rate reset check, not in
     * applyCodeRate.
     */
    public final void setCodeRateLimits(int min, int max) {
        this.minCodeRate = min;
        this.maxCodeRate = max;
    }

    // Highest frame rate step whose scaled bitrate threshold the given rate reaches.
    private int frameRateForBitrate(int rate) {
        int result;
        int index = VideoRateController.BITRATE_STEPS.length - 1;
        while(true) {
            if(index >= 0) {
                // With lossScale 2.5, a rate of 150000 fails 100000 * 2.5 = 250000 but meets 50000
                // * 2.5 = 125000, so index 4 gives 5 fps.
                if(rate >= ((float)VideoRateController.BITRATE_STEPS[index]) * this.lossScale) {
                    result = VideoRateController.FRAME_RATE_STEPS[index];
                    break;
                }

                --index;
                continue;
            }

            // A rate below every scaled threshold, such as 5000 at scale 1, falls back to step 0,
            // which is 1 fps.
            result = VideoRateController.FRAME_RATE_STEPS[0];
            break;
        }

        return result;
    }

    // Scaled bitrate of the highest frame rate step not above the given frame rate.
    private int bitrateForFrameRate(int rate) {
        int result;
        int bitrate = VideoRateController.BITRATE_STEPS[0];
        int index = VideoRateController.FRAME_RATE_STEPS.length - 1;
        while(true) {
            if(index >= 0) {
                // Frame rate 5 matches index 5 first in this downward scan, so the result is
                // 100000 * lossScale, not 50000. A frame rate of 15 or more gives 400000 *
                // lossScale.
                if(rate >= VideoRateController.FRAME_RATE_STEPS[index]) {
                    bitrate = VideoRateController.BITRATE_STEPS[index];
                    result = ((int)(((float)bitrate) * this.lossScale));
                    break;
                }

                --index;
                continue;
            }

            // A frame rate below 1 falls through to BITRATE_STEPS[0] scaled.
            result = ((int)(((float)bitrate) * this.lossScale));
            break;
        }

        return result;
    }

    private boolean useLowCodeRateEnhancement() {
        // True only at code rates up to 70000, and only on multi-core devices or single-core ones
        // with a max frequency of at least 1000000.
        boolean enabled = (!this.singleCore || this.maxCpuFreq >= 1000000) && this.codeRate <= 70000 ? true : false;
        return enabled;
    }

    public final boolean isHighBitrate() {
        // Needs both a code rate of at least 200000 and VideoEngine.dropFlag set.
        boolean high = this.codeRate >= 200000 ? VideoEngine.dropFlag : false;
        return high;
    }

    public final void incrementCaptureCount() {
        ++this.captureCount;
    }

    public final void incrementPlayCount() {
        ++this.playCount;
    }

    public final int getPlayCount() {
        return this.playCount;
    }

    public final void incrementSendCount() {
        ++this.sendCount;
    }

    public final int getSendCount() {
        return this.sendCount;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void setSendWindow(int size) {
        // Adds a sample to the running average; it does not set a window directly.
        this.networkSender.addSample(size);
    }

    public final void resetStats() {
        // Emptying both caches makes onRecvStat skip its adjustments until new local and peer
        // samples arrive.
        this.statTracker.clear();
        this.recvStats.clear();
        this.lastSendBytes = 0;
        this.lastRecvBytesAlt = 0;
    }

    public final void updateStats(float playLoss, float audioDropRate) {
        long now = SystemClock.uptimeMillis();
        long sendBytes = com.lorlator.mobile.video.stat.NetStats.getMemUsage();
        long recvBytes = VideoEngine.player.getLastTimestamp();
        PlayStat playStat = VideoEngine.player.getStats();
        long recvBytesAlt = com.lorlator.mobile.video.stat.NetStats.getSendBytes();
        NetStats stat = new NetStats();
        // The first call only records baselines, so its sample keeps the default rate fields.
        if(this.lastStatTimeMs != 0) {
            int elapsed = ((int)(now - this.lastStatTimeMs));
            stat.playRate = (this.captureCount - this.lastCaptureCount) * 1000f / elapsed;
            stat.captureRate = (this.playCount - this.lastPlayCount) * 1000f / elapsed;
            this.sendFrameRate = (this.sendCount - this.lastSendCount) * 1000f / elapsed;
            // The byte delta times 8 bits times 1000 over the elapsed ms gives bits per second:
            // 5000 bytes in 1000 ms gives 40000.
            stat.sendPktCodeRate = ((int)((sendBytes - this.lastSendBytes) * 8L * 1000L / elapsed));
            stat.playPktCodeRate = ((int)((recvBytes - this.lastRecvBytes) * 8000L / elapsed));
            stat.recvPktCodeRate = ((int)((recvBytesAlt - this.lastRecvBytesAlt) * 8000L / elapsed));
            Logger.debug("yy-control", "send bytes = " + sendBytes + ", last send bytes = " + this.lastSendBytes + ", send rate = " + stat.sendPktCodeRate + ", recv bytes = " + recvBytes + ", last recv bytes = " + this.lastRecvBytes + ", play pkt rate = " + stat.playPktCodeRate);
        }

        this.lastStatTimeMs = now;
        this.lastPlayCount = this.playCount;
        this.lastSendCount = this.sendCount;
        this.lastCaptureCount = this.captureCount;
        this.lastSendBytes = sendBytes;
        this.lastRecvBytes = recvBytes;
        this.lastRecvBytesAlt = recvBytesAlt;
        stat.codeRate = this.codeRate;
        stat.iFrameVal = this.iFrameInterval;
        // The player's getWidth, getHeight and getRotation values are differenced against the
        // previous call's values to get per-interval counts. The link loss count is the first
        // delta minus the getRotation delta.
        int totalPkts = VideoEngine.player.getWidth() - this.lastPlayPkts;
        int lostPkts = VideoEngine.player.getHeight() - this.lastPlayLost;
        int linkLostPkts = totalPkts - (VideoEngine.player.getRotation() - this.lastPlayCodeErr);
        // An interval with no counted packets reports zero loss instead of dividing by zero.
        if(totalPkts == 0) {
            stat.playPktLoss = 0f;
            stat.linkPktLoss = 0f;
        }
        else {
            // Example: 100 counted with 5 in the getHeight delta gives playPktLoss 0.05.
            stat.playPktLoss = lostPkts * 1f / totalPkts;
            stat.linkPktLoss = linkLostPkts * 1f / totalPkts;
        }

        this.lastPlayPkts = VideoEngine.player.getWidth();
        this.lastPlayLost = VideoEngine.player.getHeight();
        this.lastPlayCodeErr = VideoEngine.player.getRotation();
        if(playStat != null) {
            // Dropped frames are the loss delta plus the discard delta. Frame loss is dropped over
            // dropped plus played, so 2 dropped and 18 played give 0.1.
            int droppedFrames = playStat.loss - this.lastLostPkts + (playStat.discard - this.lastFrameLost);
            int playedFrames = playStat.played - this.lastRecvPkts;
            if(droppedFrames <= 0) {
                stat.playFrameLoss = 0f;
            }
            else {
                stat.playFrameLoss = droppedFrames * 1f / (droppedFrames + playedFrames);
            }

            this.lastRecvPkts = playStat.played;
            this.lastLostPkts = playStat.loss;
            this.lastFrameLost = playStat.discard;
            // The timestamp delta divided by the frames played, plus 1. Example: 300 over 30
            // frames gives 11. If either is not positive, the previous average is repeated.
            int stepDecodeTime = ((int)(playStat.timestamp - this.lastDecodeBytes));
            if(stepDecodeTime > 0 && playedFrames > 0) {
                stat.avgDecodeTime = stepDecodeTime / playedFrames + 1;
                this.lastAvgDecodeTime = stat.avgDecodeTime;
            }
            else {
                stat.avgDecodeTime = this.lastAvgDecodeTime;
            }

            Logger.debug("yy-control", "stepDecodeTime=" + stepDecodeTime + ",stepFramePlayed" + playedFrames + ",avgDecodeTime=" + stat.avgDecodeTime);
            this.lastDecodeBytes = playStat.timestamp;
        }

        // A negative playLoss and a non-positive audioDropRate leave those fields at their
        // defaults.
        if(playLoss >= 0f) {
            stat.upResend = playLoss;
        }

        if(audioDropRate > 0f) {
            stat.downResend = audioDropRate;
        }

        stat.audioResend = this.scale;
        stat.rto = VideoEngine.getController().getRecvBuffer().getWindowSize();
        stat.sendWindowSize = this.sendWindowFrames;
        this.statTracker.add(stat);
        // The send runs later on the shared looper thread and reads statTracker at that time.
        this.handler.post(new StatSendTask(this));
    }

    public final void onRecvStat(NetStats stats) {
        this.recvStats.add(stats);
        // FEC redundancy is chosen only when FEC is on and P2P is ready; otherwise both flags and
        // scale are zeroed.
        if(!VideoEngine.noFec && VideoEngine.getController().isP2pReady()) {
            NetStats recvStat = (NetStats)this.recvStats.get();
            NetStats sendStat = (NetStats)this.statTracker.get();
            if(recvStat != null && sendStat != null) {
                int rto = sendStat.rto;
                if(!VideoEngine.getController().isP2pReady()) {
                    rto += recvStat.rto;
                }

                Logger.verbose("yy-control", "linklossrate = " + recvStat.linkPktLoss + " peer2peer rto = " + rto);
                // Reading the stream's current state first means an rto from 151 to 199, which
                // matches no branch below, leaves the stream's own values in place.
                VideoEngine.getController().getStream().getOutputState(this.fecParams);
                // Redundancy rises with rto and link loss. Up to 100 there is none. From 101 to
                // 150 it is 0.2 above 1% loss and 0.5 above 5%. At 200 or more it is at least 0.2,
                // and 1.0 above 1% loss.
                if(rto <= 100) {
                    this.fecParams.flags = 0;
                    this.fecParams.scale = 0f;
                }
                else if(rto <= 150) {
                    if(recvStat.linkPktLoss <= 0.01f) {
                        this.fecParams.flags = 0;
                        this.fecParams.scale = 0f;
                    }
                    else if(recvStat.linkPktLoss <= 0.05f) {
                        this.fecParams.flags = 34;
                        this.fecParams.scale = 0.2f;
                    }
                    else {
                        this.fecParams.flags = 33;
                        this.fecParams.scale = 0.5f;
                    }
                }
                else if(rto >= 200) {
                    if(recvStat.linkPktLoss <= 0.01f) {
                        this.fecParams.flags = 2;
                        this.fecParams.scale = 0.2f;
                    }
                    else {
                        float linkLoss = recvStat.linkPktLoss;
                        this.fecParams.flags = 17;
                        this.fecParams.scale = 1f;
                    }
                }

                Logger.verbose("yy-control", "fec IFrame caltype = " + (this.fecParams.flags & 0xf) + ", PFrame caltype = " + (this.fecParams.flags & ~0xf) + ", redundancy = " + this.fecParams.scale);
            }
        }
        else {
            this.fecParams.flags = 0;
            this.fecParams.scale = 0f;
        }

        // In the muted branch each valid report raises the send rate by 10000 * (1 + scale).
        // Example: send 100000 at scale 0.2 becomes 112000. Code rate becomes 112000 / 1.2 =
        // 93333, frame rate 5, and send 111999.
        if(VideoEngine.muted) {
            NetStats recvStat = (NetStats)this.recvStats.get();
            NetStats sendStat = (NetStats)this.statTracker.get();
            if(recvStat != null && sendStat != null) {
                Logger.verbose("yy-control", "playcoderate = " + recvStat.playPktCodeRate + ", sendcoderate = " + sendStat.sendPktCodeRate + ", recvcoderate = " + recvStat.recvPktCodeRate + ", avgDecodeTime = " + recvStat.avgDecodeTime);
                // All three measured rates must be positive; otherwise the report is logged as
                // invalid and no rate changes.
                if(recvStat.playPktCodeRate > 0 && recvStat.recvPktCodeRate > 0 && sendStat.sendPktCodeRate > 0) {
                    int curIFrameVal = VideoEngine.getCodec().getIFrameIVal();
                    int curFrameRate = VideoEngine.getCodec().getFrameRate();
                    int curCodeRate = VideoEngine.getCodec().getCodeRate();
                    int prevSendRate = this.sendRate;
                    Logger.verbose("yy-control", "before adust: current mCodeRate=" + curCodeRate + ", mCapRate=" + curFrameRate + ", mIFrameVal=" + curIFrameVal + ", mSendrate=" + prevSendRate);
                    this.sendRate = ((int)(10000.0 * (1.0 + this.fecParams.scale))) + prevSendRate;
                    int bandwidth = this.networkSender.average() * 8;
                    // A non-positive window average does not cap the send rate.
                    if(this.sendRate > bandwidth && bandwidth > 0) {
                        Logger.verbose("yy-control", "decrease send rate to bandwidth=" + bandwidth);
                        this.sendRate = bandwidth;
                    }

                    this.codeRate = ((int)(this.sendRate / (1.0 + this.fecParams.scale)));
                    if(this.codeRate > this.maxCodeRate) {
                        this.codeRate = this.maxCodeRate;
                    }
                    else if(this.codeRate < this.minCodeRate) {
                        this.codeRate = this.minCodeRate;
                    }

                    this.frameRate = this.frameRateForBitrate(this.codeRate);
                    if(recvStat.avgDecodeTime > 0) {
                        // Frame rate the peer can decode, from its average decode time.
                        int decodeFrameRate = 1000 / recvStat.avgDecodeTime;
                        // Decode times over 1000 ms truncate to 0, and this floor keeps the play
                        // frame rate at least 1.
                        if(decodeFrameRate <= 0) {
                            decodeFrameRate = 1;
                        }

                        this.playFrameRate = decodeFrameRate;
                        // If the peer decodes slower than the table rate, the frame rate drops to
                        // the decode rate. The code rate is then re-derived: 200 ms decode gives 5
                        // fps and 100000 * lossScale.
                        if(decodeFrameRate < this.frameRate) {
                            this.frameRate = decodeFrameRate;
                            this.codeRate = this.bitrateForFrameRate(this.frameRate);
                            Logger.verbose("yy-control", "decode ability is restricted mCodeRate=" + this.codeRate + ",mFrameRate=" + this.frameRate);
                        }
                    }

                    // The send rate is recomputed from the final code rate so that it carries the
                    // FEC overhead on top.
                    this.sendRate = ((int)(this.codeRate * (1.0 + this.fecParams.scale)));
                    if(curFrameRate > 0) {
                        // Here the I-frame interval equals the frame rate, or 1 at 3 fps and
                        // below; a codec frame rate of 0 leaves it unchanged.
                        this.iFrameInterval = this.frameRate <= 3 ? 1 : this.frameRate;
                    }

                    if(this.iFrameInterval <= 0) {
                        this.iFrameInterval = 1;
                    }

                    Logger.verbose("yy-control", "end adust: mCodeRate=" + this.codeRate + ", mCapRate=" + this.frameRate + ", mIFrameVal=" + this.iFrameInterval + ", mSendRate=" + this.sendRate);
                }
                else {
                    Logger.error("yy-control", "invalid stat report");
                }
            }
        }
        else {
            NetStats recvStat = (NetStats)this.recvStats.get();
            NetStats sendStat = (NetStats)this.statTracker.get();
            if(recvStat != null && sendStat != null) {
                Logger.verbose("yy-control", "playpacketloss = " + recvStat.playPktLoss + ", playcoderate = " + recvStat.playPktCodeRate + ", sendcoderate = " + sendStat.sendPktCodeRate + ", recvcoderate = " + recvStat.recvPktCodeRate);
                // A report of total packet loss, or one without positive play and send rates, is
                // logged as invalid and leaves the rates unchanged.
                if(recvStat.playPktLoss != 1f && recvStat.playPktCodeRate > 0 && sendStat.sendPktCodeRate > 0) {
                    int curIFrameVal = VideoEngine.getCodec().getIFrameIVal();
                    int curFrameRate = VideoEngine.getCodec().getFrameRate();
                    int curCodeRate = VideoEngine.getCodec().getCodeRate();
                    Logger.verbose("yy-control", "before adust: current mCodeRate=" + curCodeRate + ", mCapRate=" + curFrameRate + ", mIFrameVal=" + curIFrameVal + ", mSendrate=" + this.sendRate);
                    // At 10% loss or more, code and send rates drop to what the peer actually
                    // played and received. At 1% or less, the codec's rate grows by 10000 while
                    // the measured send rate is under the max. Between those values both rates
                    // stay as they were.
                    if(recvStat.playPktLoss >= 0.1f) {
                        Logger.verbose("yy-control", "playPktLoss: decrease code rate to " + recvStat.playPktCodeRate);
                        this.codeRate = recvStat.playPktCodeRate;
                        this.sendRate = recvStat.recvPktCodeRate;
                    }
                    else if(recvStat.playPktLoss <= 0.01f) {
                        Logger.verbose("yy-control", "increase code rate");
                        if(sendStat.sendPktCodeRate < this.maxCodeRate) {
                            this.codeRate = curCodeRate + 10000;
                            this.sendRate = ((int)(this.codeRate * (1.0 + this.fecParams.scale)));
                        }
                    }

                    // The limit keeps code rate times (1 + scale) within the send rate: send
                    // 120000 at scale 0.2 allows at most 100000.
                    int fecLimit = (int)(this.sendRate / (1.0 + this.fecParams.scale));
                    if(this.codeRate > fecLimit) {
                        Logger.verbose("yy-control", "fecRedundance: decrease code rate to " + fecLimit);
                        this.codeRate = fecLimit;
                    }

                    if(recvStat.playFrameLoss >= 0.1f) {
                        // The loss above 10% in whole tenths, capped at 2: 0.15 gives 0 (cut
                        // 40000), 0.25 gives 1 (60000), and 0.35 or more gives 2 (100000).
                        int step = (int)((recvStat.playFrameLoss - 0.1f) * 10f);
                        if(step > 2) {
                            step = 2;
                        }

                        int lossLimit = curCodeRate - VideoRateController.LOSS_CODE_RATE_STEPS[step];
                        if(this.codeRate > lossLimit) {
                            Logger.verbose("yy-control", "frameLoss: decrease code rate by " + VideoRateController.LOSS_CODE_RATE_STEPS[step] + " to " + lossLimit);
                            this.codeRate = lossLimit;
                        }
                    }

                    // The peer's captureRate is compared to the lower of the codec frame rate and
                    // the locally measured send frame rate. Example: expected 10 with 3 reported
                    // gives 0.3, so 10000 is cut from the codec rate. Below 0.6, any increase is
                    // blocked.
                    if(this.sendFrameRate > 0f) {
                        float expectedFrameRate = curFrameRate <= this.sendFrameRate ? curFrameRate : this.sendFrameRate;
                        float frameRateRatio = recvStat.captureRate * 1f / expectedFrameRate;
                        if(frameRateRatio < 0.4f) {
                            int reducedRate = curCodeRate - 10000;
                            if(this.codeRate > reducedRate) {
                                Logger.verbose("yy-control", "reduce code rate, the frame rate too low.");
                                this.codeRate = reducedRate;
                            }
                        }
                        else if(frameRateRatio < 0.6f && this.codeRate > curCodeRate) {
                            Logger.verbose("yy-control", "keep code rate unchanged, the frame rate is not high enough.");
                            this.codeRate = curCodeRate;
                        }
                    }

                    if(this.codeRate > this.maxCodeRate) {
                        this.codeRate = this.maxCodeRate;
                    }
                    else if(this.codeRate < this.minCodeRate) {
                        this.codeRate = this.minCodeRate;
                    }

                    // Scaling the I-frame interval by new over old frame rate keeps its period in
                    // seconds. Example: interval 10 at 10 fps becomes 5 at 5 fps. A result of 0 is
                    // forced to 1 below.
                    this.frameRate = this.frameRateForBitrate(this.codeRate);
                    if(curFrameRate > 0) {
                        this.iFrameInterval = this.frameRate * curIFrameVal / curFrameRate;
                    }

                    if(this.iFrameInterval <= 0) {
                        this.iFrameInterval = 1;
                    }

                    Logger.verbose("yy-control", "end adust: mCodeRate=" + this.codeRate + ", mCapRate=" + this.frameRate + ", mIFrameVal=" + this.iFrameInterval + ", mSendRate=" + this.sendRate);
                }
                else {
                    Logger.error("yy-control", "invalid stat report");
                }
            }

            if(this.recvStats.get() != null) {
                int curFrameRate = VideoEngine.getCodec().getFrameRate();
                if(curFrameRate > 0 && ((NetStats)this.recvStats.get()).playRate > 0f) {
                    float frameLoss = ((NetStats)this.recvStats.get()).playFrameLoss;
                    // Above 10% frame loss the interval shortens by 1, down to 1. Below 1% it
                    // grows while interval * 1000 / frame rate is under 1000, so at 8 fps it stops
                    // at 8.
                    if(frameLoss > 0.1f) {
                        Logger.verbose("yy-control", "play frameloss rate high limit " + frameLoss);
                        if(this.iFrameInterval > 1) {
                            this.iFrameInterval--;
                        }
                        else {
                            Logger.verbose("yy-control", "iframe val low limit");
                        }
                    }
                    else if(frameLoss < 0.01f) {
                        Logger.verbose("yy-control", "play frameloss rate low limit " + frameLoss);
                        if(this.iFrameInterval * 1000 / curFrameRate < 1000) {
                            this.iFrameInterval++;
                        }
                        else {
                            Logger.verbose("yy-control", "iframe val high limit ");
                        }
                    }
                    else {
                        Logger.verbose("yy-control", "iframe val balanced state");
                    }
                }
            }

            // In this branch the play frame rate follows the chosen frame rate instead of a decode
            // limit.
            this.playFrameRate = this.frameRate;
        }

        // The FEC choice goes back to the stream on every report, whichever branch set it.
        VideoEngine.getController().getStream().setOutputState(this.fecParams);
        resetBlock:
        {
            // On the fifth consecutive low report, the first reset halves baseCodeRate, for
            // example 200000 to 100000; later resets reapply it unchanged. setBaseCodeRate resets
            // the codec itself, so the break skips the normal resetparams and window update.
            if(this.codeRate <= this.minCodeRate) {
                ++this.lowRateCount;
                if(this.lowRateCount >= 5) {
                    Logger.warn("yy-control", "reset video!!!");
                    this.setBaseCodeRate(this.videoReset ? this.baseCodeRate : this.baseCodeRate / 2);
                    this.networkSender.reset();
                    Logger.debug("yy-control", "resetparams: frameRate=" + this.frameRate + ", codeRate=" + this.codeRate + ", IframeVal=" + this.iFrameInterval);
                    VideoEngine.getController().getRecvBuffer().resetRto();
                    this.videoReset = true;
                    this.lowRateCount = 0;
                    break resetBlock;
                }
            }
            else {
                this.lowRateCount = 0;
            }

            boolean useLowCodeRateEnhancement = this.useLowCodeRateEnhancement();
            VideoEngine.getCodec().resetparams(this.frameRate, this.codeRate, this.iFrameInterval, useLowCodeRateEnhancement, this.playFrameRate);
            // The window is recomputed only when a local sample exists and the receive buffer
            // reports a positive rto.
            if(this.statTracker.get() != null) {
                float sendCaptureRate = ((NetStats)this.statTracker.get()).captureRate;
                int rto = VideoEngine.getController().getRecvBuffer().getWindowSize();
                if(rto > 0) {
                    // Frames sent during four round-trip times, kept within 1..50.
                    this.sendWindowFrames = rto * 4 * this.frameRate / 1000;
                    // Integer division truncates, and the +1 keeps the window above zero. Example:
                    // rto 300 ms at 10 fps gives 12 + 1 = 13. Rto 2000 at 15 fps gives 121, which
                    // is capped at 50.
                    this.sendWindowFrames++;
                    if(this.sendWindowFrames > 50) {
                        this.sendWindowFrames = 50;
                    }

                    if(this.sendWindowFrames <= 0) {
                        this.sendWindowFrames = 1;
                    }

                    VideoEngine.getController().getRecvBuffer().setSendWindowLimit(this.sendWindowFrames);
                    Logger.debug("yy-control", "setSendWindowSizeInFrame to " + this.sendWindowFrames + ", rto=" + rto + ", sendFrameRate=" + sendCaptureRate + ", mFrameRate=" + this.frameRate);
                }
            }

            Logger.debug("yy-control", "resetparams: frameRate=" + this.frameRate + ", codeRate=" + this.codeRate + ", IframeVal=" + this.iFrameInterval + ", enableLowCodeRateEnhancement=" + useLowCodeRateEnhancement);
        }

        // Stores the peer's reported rto, which getLastStat returns, whether or not a reset
        // happened.
        this.lastRto = stats.rto;
        StringBuilder message = new StringBuilder();
        message.append("receiveStat capture=").append(stats.captureRate).append(", play=").append(stats.playRate).append(", codeRate=").append(stats.codeRate).append(", iFrameVal=").append(stats.iFrameVal).append(", playPktLoss=").append(stats.playPktLoss).append(", playFrameLoss=").append(stats.playFrameLoss).append(", linkPktLoss=").append(stats.linkPktLoss).append(", upResend=").append(stats.upResend).append(", downResend=").append(stats.downResend).append(", audioResend=").append(stats.audioResend).append(", rto=").append(stats.rto).append(", playPktCodeRate=").append(stats.playPktCodeRate).append(", sendPktCodeRate=").append(stats.sendPktCodeRate).append(", recvPktCodeRate=").append(stats.recvPktCodeRate).append(", sendWindowSize=").append(stats.sendWindowSize).append(", avgDecodeTime=").append(stats.avgDecodeTime);
        Logger.verbose("yy-control", message.toString());
    }

    public final int getLastStat() {
        return this.lastRto;
    }
}
