/*
 * Turns cumulative engine counters into per-period statistics. Each update() call adds one sample
 * of player queue lengths and of sender and codec values to averaging windows; a call with collect
 * set publishes window averages, counter deltas and rates into stats and lastSnapshot, then resets
 * the windows and stores new baselines. updateRate() keeps its own baselines and publishes
 * moving-average bit rates from NetStats totals into rates. getStats(), getRates() and
 * getLastSnapshot() return the live objects that these calls overwrite.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

public final class NetStatSampler {
    private VideoConStat stats = new VideoConStat();
    /**
     * Time of the last collect, 0 when there is no baseline yet; the last* fields below hold the
     * counter values read at that collect.
     */
    private long lastTime;
    private long lastBytesWrite;
    private long lastBytesRead;
    private long lastTotalBytes;
    private int lastRetrans;
    private int lastCounterA;
    private int lastDiffB;
    private int lastCounterC;
    private int lastCounterD;
    /**
     * Baselines for the five continuous-loss counters.
     */
    private int[] lastValues;
    private long lastOtherBytes;
    private int lastHostSend;
    private int lastHostRecv;
    private MovingAverage sendRate;
    private MovingAverage recvRate;
    /**
     * These hold the NetStats byte totals read at the last updateRate() call.
     */
    private long lastByteTime;
    private long lastPacketTime;
    private long lastRateTime;
    private VideoConStat rates;
    /**
     * Per-call samples, averaged and reset at each collect.
     */
    private SimpleAverage upWindow;
    private SimpleAverage downWindow;
    private SimpleAverage sendWindow;
    private SimpleAverage rttWindow;
    private SimpleAverage lossWindow;
    private PlayStat lastSnapshot;
    private PlayStat lastSample;
    private SimpleAverage bytesWindow;
    private SimpleAverage rateWindow;
    private SimpleAverage countWindow;
    
    public NetStatSampler() {
        this.lastValues = new int[5];
        this.sendRate = new MovingAverage(3);
        this.recvRate = new MovingAverage(3);
        this.lastRateTime = 0L;
        this.rates = new VideoConStat();
        this.upWindow = new SimpleAverage();
        this.downWindow = new SimpleAverage();
        this.sendWindow = new SimpleAverage();
        this.rttWindow = new SimpleAverage();
        this.lossWindow = new SimpleAverage();
        this.lastSnapshot = new PlayStat();
        this.bytesWindow = new SimpleAverage();
        this.rateWindow = new SimpleAverage();
        this.countWindow = new SimpleAverage();
        // Seeds the extremes with the type limits; the first collect replaces all four with values
        // read from the engine.
        this.stats.maxRto = Integer.MIN_VALUE;
        this.stats.minRto = Integer.MAX_VALUE;
        this.stats.maxSendQueueLen = Integer.MIN_VALUE;
        this.stats.maxSendWaitTime = Integer.MIN_VALUE;
    }
    
    /**
     * Clears the time and byte baselines, so the next collect publishes no rates and only stores
     * new baselines; values published earlier stay in stats.
     */
    public final void reset() {
        this.lastTime = 0L;
        this.lastBytesRead = 0L;
        this.lastBytesWrite = 0L;
    }
    
    public final void update(final long now, final boolean collect) {
        // With null player stats no player samples are taken and lastSnapshot keeps its values.
        final PlayStat playStat = VideoEngine.player.getStats();
        if (playStat != null) {
            this.bytesWindow.add(playStat.jitterTimeLen);
            this.rateWindow.add(playStat.jitterLen);
            this.countWindow.add(playStat.asmQueueLen);
            if (collect) {
                // The first collect has no earlier sample and so reports the absolute counters.
                if (this.lastSample != null) {
                    this.lastSnapshot.played = playStat.played - this.lastSample.played;
                    this.lastSnapshot.loss = playStat.loss - this.lastSample.loss;
                    this.lastSnapshot.discard = playStat.discard - this.lastSample.discard;
                }
                else {
                    this.lastSnapshot.played = playStat.played;
                    this.lastSnapshot.loss = playStat.loss;
                    this.lastSnapshot.discard = playStat.discard;
                }
                // Counters went backwards (e.g. the player restarted): fall back to absolute values
                if (this.lastSnapshot.played < 0 || this.lastSnapshot.loss < 0 || this.lastSnapshot.discard < 0) {
                    this.lastSnapshot.played = playStat.played;
                    this.lastSnapshot.loss = playStat.loss;
                    this.lastSnapshot.discard = playStat.discard;
                }
                // The object returned by getStats() is kept as the value the next collect
                // subtracts from.
                this.lastSample = playStat;
                this.lastSnapshot.asmQueueLen = this.countWindow.average();
                this.lastSnapshot.jitterLen = this.rateWindow.average();
                this.lastSnapshot.jitterTimeLen = this.bytesWindow.average();
                this.countWindow.reset();
                this.rateWindow.reset();
                this.bytesWindow.reset();
            }
        }
        // These network and sender values are sampled on every call, even when player stats are
        // null.
        final long bytesWrite = VideoEngine.getNetworkAddress().getBytesSent();
        final long bytesRead = VideoEngine.getNetworkAddress().getBytesReceived();
        final long fecBytesSent = VideoEngine.getController().getRecvBuffer().getAudioByteCount();
        this.upWindow.add(VideoEngine.getCodecBridge().getFrameRate2());
        this.downWindow.add(VideoEngine.getCodecBridge().getBaseCodeRate());
        this.sendWindow.add(VideoEngine.getController().getRecvBuffer().getSendWindowCount());
        this.lossWindow.add(VideoEngine.getController().getRecvBuffer().getLastDelay());
        this.rttWindow.add(VideoEngine.getController().getRecvBuffer().getWindowSize());
        if (collect) {
            final int captureCount = VideoEngine.getCodecBridge().getCaptureCount();
            final int frameCount = VideoEngine.getCodecBridge().getSendCount();
            final long otherBytes = VideoEngine.getNetworkAddress().getRecvBytes();
            // A zero lastTime means there is no baseline yet, so this collect only stores
            // baselines. Rates published earlier stay in stats unchanged. As in updateRate, a
            // non-positive interval (a collect in the same millisecond) computes no rates.
            if (this.lastTime != 0L && now > this.lastTime) {
                // Example: interval 2000 ms and stepBytesWrite 250000 give 8 * 250000 * 1000 /
                // 2000 = 1,000,000 bit/s; 60 captures over the same interval give captureRate 30.
                final int interval = (int)(now - this.lastTime);
                final long stepBytesWrite = bytesWrite - this.lastBytesWrite;
                final long stepBytesRead = bytesRead - this.lastBytesRead;
                final long stepFecBytesSent = fecBytesSent - this.lastTotalBytes;
                final long stepRecvBytes = otherBytes - this.lastOtherBytes;
                final int stepCaptures = captureCount - this.lastHostSend;
                final int stepFrames = frameCount - this.lastHostRecv;
                this.stats.sendCodeRate = (int)(8L * stepBytesWrite * 1000L / interval);
                this.stats.recvCodeRate = (int)(8L * stepBytesRead * 1000L / interval);
                this.stats.sendFecCodeRate = (int)(stepFecBytesSent * 8L * 1000L / interval);
                this.stats.recvFecCodeRate = (int)(stepRecvBytes * 8000L / interval);
                this.stats.captureRate = stepCaptures * 1000 / interval;
                this.stats.frameRate = stepFrames * 1000 / interval;
                Logger.info("yy-stat", new StringBuilder().append("bytesWrite=").append(bytesWrite).append(",bytesRead=").append(bytesRead).append(",stepBytesWrite=").append(stepBytesWrite).append(",stepBytesRead=").append(stepBytesRead).toString());
            }
            // Baselines advance on every collect, including the first after reset().
            this.lastHostSend = captureCount;
            this.lastHostRecv = frameCount;
            this.lastBytesWrite = bytesWrite;
            this.lastBytesRead = bytesRead;
            this.lastTotalBytes = fecBytesSent;
            this.lastOtherBytes = otherBytes;
            this.lastTime = now;
            this.stats.pktSendTotal = VideoEngine.getNetworkAddress().getSendCount();
            this.stats.pktDataSendNoDup = VideoEngine.getController().getRecvBuffer().getVideoFrameCount();
            this.stats.pktDataSendAll = VideoEngine.getController().getRecvBuffer().getSentFrameCount();
            this.stats.pktDataSendFec = VideoEngine.getController().getRecvBuffer().getAudioFrameCount();
            // pktDataSendNoAck is the change since the previous collect; lastRetrans starts at 0,
            // so the first collect reports the whole count.
            final int noAckCount = VideoEngine.getController().getRecvBuffer().getWindowCapacity();
            this.stats.pktDataSendNoAck = noAckCount - this.lastRetrans;
            this.lastRetrans = noAckCount;
            this.stats.avgSendQueueLen = this.sendWindow.average();
            this.sendWindow.reset();
            this.stats.maxSendQueueLen = VideoEngine.getController().getRecvBuffer().getSendWindowBytes();
            this.stats.avgSendWaitTime = this.lossWindow.average();
            this.lossWindow.reset();
            // Each extreme is read before the reset call that follows it, for the delay here and
            // the RTO values below.
            this.stats.maxSendWaitTime = VideoEngine.getController().getRecvBuffer().getMaxDelay();
            VideoEngine.getController().getRecvBuffer().resetMaxDelay();
            this.stats.maxRto = VideoEngine.getController().getRecvBuffer().getRtoSamples();
            this.stats.minRto = VideoEngine.getController().getRecvBuffer().getRtoValue();
            this.stats.avgRto = this.rttWindow.average();
            this.rttWindow.reset();
            VideoEngine.getController().getRecvBuffer().resetRto();
            this.stats.pktRecvTotal = VideoEngine.getNetworkAddress().getRecvCount();
            this.stats.pktDataRecvNoDup = VideoEngine.getNetworkAddress().getP2pRecvCount();
            this.stats.pktDataRecvAll = VideoEngine.getNetworkAddress().getRecvCount();
            // The player's getHeight(), getWidth(), getFormat() and getRotation() values serve as
            // cumulative counters, and each derived count is published as its change since the
            // previous collect, from baselines that start at 0. Example: width 1000 and height 30
            // give played 970; a previous 900 publishes 70.
            final int lostCount = VideoEngine.player.getHeight();
            this.stats.pktDataRecvLost = lostCount - this.lastCounterA;
            this.lastCounterA = lostCount;
            final int totalCount = VideoEngine.player.getWidth();
            final int playedCount = totalCount - lostCount;
            this.stats.pktDataRecvPlayed = playedCount - this.lastDiffB;
            this.lastDiffB = playedCount;
            final int restoredCount = VideoEngine.player.getFormat();
            this.stats.pktDataRecvRestored = restoredCount - this.lastCounterD;
            this.lastCounterD = restoredCount;
            final int linkLostCount = totalCount - VideoEngine.player.getRotation();
            this.stats.pktDataRecvLinkLost = linkLostCount - this.lastCounterC;
            this.lastCounterC = linkLostCount;
            // Expects at least five entries; each one publishes its change since the previous
            // collect.
            final int[] continuousLoss = VideoEngine.player.getCropSizes();
            for (int i = 0; i < 5; ++i) {
                this.stats.continueLoss[i] = continuousLoss[i] - this.lastValues[i];
                this.lastValues[i] = continuousLoss[i];
            }
            // Frame and code rate settings are averaged over every call since the previous
            // collect.
            this.stats.configFrameRate = this.upWindow.average();
            this.stats.configVideoCodeRate = this.downWindow.average();
            this.upWindow.reset();
            this.downWindow.reset();
        }
    }
    
    public final VideoConStat getStats() {
        return this.stats;
    }
    
    public final VideoConStat getRates() {
        return this.rates;
    }
    
    /**
     * The first call only stores baselines; later calls publish bit rates averaged over the last
     * few intervals.
     */
    public final void updateRate(final long now) {
        final long recvBytes = NetStats.getRecvBytes();
        final long sendBytes = NetStats.getSendBytes();
        if (this.lastRateTime != 0L) {
            final int interval = (int)(now - this.lastRateTime);
            // A non-positive interval returns without touching the baselines, so the next call
            // measures from the older point.
            if (interval <= 0) {
                return;
            }
            final int stepRecvBytes = (int)(recvBytes - this.lastByteTime);
            // Only positive steps enter the averages, so an interval with no new bytes republishes
            // the previous average. Example: 12500 bytes over 1000 ms add 100,000 bit/s.
            if (stepRecvBytes > 0) {
                this.sendRate.add(stepRecvBytes * 8 * 1000 / interval);
            }
            this.rates.sendCodeRate = this.sendRate.getAverage();
            final int stepSendBytes = (int)(sendBytes - this.lastPacketTime);
            if (stepSendBytes > 0) {
                this.recvRate.add(stepSendBytes * 8 * 1000 / interval);
            }
            this.rates.recvCodeRate = this.recvRate.getAverage();
        }
        this.lastRateTime = now;
        this.lastByteTime = recvBytes;
        this.lastPacketTime = sendBytes;
    }
    
    public final PlayStat getLastSnapshot() {
        return this.lastSnapshot;
    }
}
