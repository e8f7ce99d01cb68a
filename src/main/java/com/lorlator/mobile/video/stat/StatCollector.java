/*
 * Samples cumulative counters from VideoEngine's syncState, controller receive buffer, codec
 * bridge and player on each update call. It turns each counter's change since the previous call
 * into a per-second rate or an integer percentage, logs the results and copies them into one
 * reused RateControlStat. Time-based rates divide by the milliseconds elapsed between calls, so
 * the first call reports 0 for them, while the percentages on that call cover the totals since
 * start. Packet and frame percentages divide by counter changes instead, and either keep their old
 * value or read 0 when that divisor did not move.
 */
package com.lorlator.mobile.video.stat;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

public final class StatCollector
{
    /**
     * A single instance overwritten in place by each update; getSnapshot hands out this same
     * object, so anyone holding it sees later values.
     */
    private RateControlStat snapshot = new RateControlStat();
    /**
     * Zero means there is no earlier sample, which makes the first update use a delta of 0.
     */
    private long lastTimestamp = 0;
    
    private int sendCR = 0;
    private int sendVCR;
    private int fecCR;
    private int resendCR;
    private int rcvCR;
    private int rcvVCR;
    private int recvFecCodeRate;
    
    private int fecRdRate;
    private int resendRate;
    
    private int rtt;
    
    private int rcvLinkLostRate;
    private int rcvRestoreRate;
    private int rcvResendRate;
    
    private int playDelay;
    private int playStuckTime;
    private int playPktLossRate;
    private int playFrameLossRate;
    
    private int configFrameRate;
    private int frameRate;
    private int captureRate;
    private int configVideoCodeRate;
    
    /**
     * These longs, and the int last fields below, hold counter totals saved by the previous
     * update, which the next update subtracts from fresh totals.
     */
    private long lastRecvBytes;
    private long prevRetransBytes;
    private long lastFecRecvBytes;
    private long prevRecvFecCount;
    private long retransBytes;
    private long lastSendBytes;
    private long lastCallTime;
    
    private int lastRcvTotalPkts; 
    private int lastAsmCount;
    private int lastLostCount;
    private int lastRetransCount;
    private int lastDiscardCount;
    private int lastRcvTotal;
    private int lastCaptureCount;
    private int lastFrameCount;
    private int lastPlayed;
    private int lastLoss;
    private int lastDiscard;
    
    /**
     * Shared by all instances, so snapshot numbers keep increasing across every collector's
     * updates.
     */
    private static int reportSeq = 0;
    
    //--------------------------------------------------------------------------
    public StatCollector() {
    }
    
    //--------------------------------------------------------------------------
    public RateControlStat getSnapshot() {
        // Returns the same object on every call, not a copy.
        return snapshot;
    }
    
    //--------------------------------------------------------------------------
    public void update() {
        // Milliseconds from a monotonic clock, so delta is in ms and wall-clock changes do not
        // affect it.
        long ts = SystemClock.uptimeMillis();
        
        long delta = 0;
        if (lastTimestamp != 0) {
            delta = ts - lastTimestamp;
        }
        lastTimestamp = ts;
        
        long recvTotalBytes = VideoEngine.syncState.getRecvBytes();
        long recvBytes = recvTotalBytes - lastRecvBytes;
        lastRecvBytes = recvTotalBytes;
        
        long recvFecCount = VideoEngine.getController().getRecvBuffer().getVideoByteCount();
        long deltaFecBytes = recvFecCount - prevRecvFecCount;
        prevRecvFecCount = recvFecCount;
        
        long callTimeTotal = VideoEngine.syncState.getMemUsage();
        long deltaCallTime = callTimeTotal - lastCallTime;
        lastCallTime = callTimeTotal;
        
        long resendTotal = VideoEngine.getController().getRecvBuffer().getAudioByteCount();
        long deltaResendTotal = resendTotal - retransBytes;
        retransBytes = resendTotal;
        
        // What remains of the deltaFecBytes change after removing the deltaCallTime and
        // deltaResendTotal changes; it is negative when those two exceed it.
        long deltaFecResendTotal = deltaFecBytes - deltaCallTime - deltaResendTotal;
        
        if (delta != 0) {
            // Multiplying a count change by 8000 and dividing by elapsed ms gives eight times the
            // per-second rate: 5,000 over 1,000 ms gives 40,000.
            sendCR = (int) (recvBytes * 8000 / delta);
            sendVCR = (int) (deltaCallTime * 8000 / delta);
            fecCR = (int) (deltaResendTotal * 8000 / delta);
            resendCR = (int) (deltaFecResendTotal * 8000 / delta);
        } else {
            sendCR = 0;
            sendVCR = 0;
            fecCR = 0;
            resendCR = 0;
        }
        
        // The configured rate from the codec bridge, copied as is.
        configVideoCodeRate = VideoEngine.getCodecBridge().getConfigCodeRate();
        
        // Percentages of the deltaCallTime change: 50 against 200 gives 25, and with no change
        // both read 0.
        if (deltaCallTime != 0) {
            resendRate = (int) (deltaFecResendTotal * 100 / deltaCallTime);
            fecRdRate = (int) (deltaResendTotal * 100 / deltaCallTime);
        } else {
            resendRate = 0;
            fecRdRate = 0;
        }
        
        long sendTotalBytes = VideoEngine.syncState.getSendBytes();
        long deltaSendBytes = sendTotalBytes - lastSendBytes;
        if (delta != 0) {
            // Uses the same 8000-per-ms scaling as above, written as 8 * 1000.
            rcvCR = (int) (deltaSendBytes * 8 * 1000 / delta);
        } else {
            rcvCR = 0;
        }
        lastSendBytes = sendTotalBytes;
        
        // prevRetransBytes and lastFecRecvBytes are saved only after both rates below have used
        // them.
        long rcvResendTotal = VideoEngine.player.getLastTimestamp();
        long deltaRcvResend = rcvResendTotal - prevRetransBytes;
        
        long rcvFecCount = VideoEngine.getController().getRecvBuffer().getTotalPacketCount();
        long deltaRcvFecRecvTotal = rcvFecCount - lastFecRecvBytes;
        
        if (delta != 0) {
            rcvVCR = (int) (deltaRcvResend * 8 * 1000 / delta);
            recvFecCodeRate = (int) (deltaRcvFecRecvTotal * 8 * 1000 / delta);
        } else {
            rcvVCR = 0;
            recvFecCodeRate = 0;
        }
        
        prevRetransBytes = rcvResendTotal;
        lastFecRecvBytes = rcvFecCount;
        
        int deltaCaptureCount = VideoEngine.getCodecBridge().getCaptureCount() - lastCaptureCount;
        if (delta != 0) {
            // A per-second count: 15 captures over 600 ms gives 25, truncated by integer division.
            captureRate = (int) (deltaCaptureCount * 1000 / delta);
        } else {
            captureRate = 0;
        }
        lastCaptureCount = VideoEngine.getCodecBridge().getCaptureCount();
        
        int deltaFrameCount = VideoEngine.getCodecBridge().getSendCount() - lastFrameCount;
        if (delta != 0) {
            frameRate = (int) (deltaFrameCount * 1000 / delta);
        } else {
            frameRate = 0;
        }
        lastFrameCount = VideoEngine.getCodecBridge().getSendCount();
        
        configFrameRate = VideoEngine.getCodecBridge().getFrameRate2();
        
        // rtt is the receive buffer's window size, copied without scaling.
        rtt = VideoEngine.getController().getRecvBuffer().getWindowSize();

        // Player totals for the packet-based percentages; each delta is taken against the total
        // saved by the previous update.
        int totalPacket = VideoEngine.player.getWidth();
        int deltaPacket = totalPacket - lastAsmCount;

        int totalLost = VideoEngine.player.getHeight();
        
        int totalResend = VideoEngine.player.getNetLossCount();
        int deltaResend = totalResend - lastRetransCount;
        
        int totalDiscard = VideoEngine.player.getFormat();
        int deltaDiscard = totalDiscard - lastDiscardCount;
        
        int totalRcvPkts = VideoEngine.player.getReorderCount();
        int deltaRcvPkts = totalRcvPkts - lastRcvTotal;
        
        // The saved copy of this difference gives deltaRcvEffectivePkts, the divisor for the two
        // rates further down.
        int totalRcvEffectivePkts = totalPacket - totalLost;
        int deltaRcvEffectivePkts = totalRcvEffectivePkts - lastRcvTotalPkts;
        
        // When the packet count did not change, these two keep their previous values instead of
        // dropping to 0.
        if (deltaPacket != 0) {
            rcvLinkLostRate = deltaRcvEffectivePkts * 100 / deltaPacket;
        }
        
        if (deltaPacket != 0) {
            playPktLossRate = deltaResend * 100 / deltaPacket;
        }
        
        // Percentages of the effective-packet change; both read 0 when that change is zero.
        if (deltaRcvEffectivePkts != 0) {
            rcvRestoreRate = deltaDiscard * 100 / deltaRcvEffectivePkts;
            rcvResendRate = deltaRcvPkts * 100 / deltaRcvEffectivePkts;
        } else {
            rcvResendRate = 0;
            rcvRestoreRate = 0;
        }
        
        // Saved after every delta above has been taken, so the next update measures from here.
        lastRcvTotalPkts = totalRcvEffectivePkts;
        lastAsmCount = totalPacket;
        lastLostCount = totalLost;
        lastRetransCount = totalResend;
        lastDiscardCount = totalDiscard;
        lastRcvTotal = totalRcvPkts;
       
        // Read as current values, not deltas.
        playDelay = VideoEngine.player.getAverageWaitMs();
        playStuckTime = VideoEngine.player.getCacheSizeMs();

        int stepFrameLoss = 0;
        int stepFramePlayed = 0;
        int stepFrameDiscard = 0;
        
        int frameLoss = 0;
        int framePlayed = 0;
        int frameDiscard = 0;
        // A null stats object counts as all-zero totals; after nonzero totals that makes the steps
        // negative, and the fallback below then reports 0 steps.
        PlayStat playStat = VideoEngine.player.getStats();
        if (playStat != null) {
            frameLoss = playStat.loss;
            framePlayed = playStat.played;
            frameDiscard = playStat.discard;
        }
        stepFrameLoss = frameLoss - lastLoss;
        stepFramePlayed = framePlayed - lastPlayed;
        stepFrameDiscard = frameDiscard - lastDiscard;
        
        // counters went backwards (e.g. after a reset): use the totals as the step
        if (stepFrameLoss < 0 ||
            stepFramePlayed < 0 ||
            stepFrameDiscard < 0)
        {
            // For example, played was 500 last time and is 20 now: the step of -480 is replaced by
            // 20.
            stepFrameLoss = frameLoss;
            stepFramePlayed = framePlayed;
            stepFrameDiscard = frameDiscard;
        }
        
        // Discards are not counted: 3 lost and 97 played gives 3.
        int sumFrames = stepFrameLoss + stepFramePlayed;
        if (sumFrames != 0) {
            playFrameLossRate = stepFrameLoss * 100 / sumFrames;
        } else {
            playFrameLossRate = 0;
        }
        
        // The raw totals are saved before the steps are scaled to rates.
        lastLoss = frameLoss;
        lastPlayed = framePlayed;
        lastDiscard = frameDiscard;
        
        // With a zero delta the steps stay raw interval counts, not per-second values.
        if (delta != 0) {
            stepFramePlayed = (int) (stepFramePlayed * 1000 / delta);
            stepFrameLoss = (int) (stepFrameLoss * 1000 / delta);
            stepFrameDiscard = (int) (stepFrameDiscard * 1000 / delta);
        }
        
        // Logs the step values after scaling, the same ones stored in the snapshot.
        Logger.debug("yy-stat", "all stat:"
                    + "sendCR=" + sendCR
                    + ",sendVCR=" + sendVCR
                    + ",fecRdRate=" + fecRdRate
                    + ",resendRate=" + resendRate
                    + ",fecCR=" + fecCR
                    + ",resendCR=" + resendCR
                    + ",rtt=" + rtt
                    + ",rcvLinkLostR=" + rcvLinkLostRate
                    + ",rcvCR=" + rcvCR
                    + ",rcvVCR=" + rcvVCR
                    + ",rcvRstoreRate=" + rcvRestoreRate
                    + ",rcvRsendRate=" + rcvResendRate
                    + ",playDelay=" + playDelay
                    + ",playStuckTime=" + playStuckTime
                    + ",playPktLossR=" + playPktLossRate
                    + ",playFrameLossR=" + playFrameLossRate
                    + ",configFrameRate=" + configFrameRate
                    + ",captureRate=" + captureRate
                    + ",frameRate=" + frameRate
                    + ",configVideoCodeRate=" + configVideoCodeRate
                    + ",recvFecCodeRate=" + recvFecCodeRate
                    + ",stepFramePlay=" + stepFramePlayed
                    + ",stepFrameLoss=" + stepFrameLoss
                    + ",stepFrameDiscard=" + stepFrameDiscard);
        
        // Post-increment, so the first snapshot carries 0.
        snapshot.rateControlIndex = reportSeq++;
        snapshot.sendCodeRate = sendCR;
        snapshot.videoCodeRate = sendVCR;
        snapshot.resendRate = resendRate;
        snapshot.fecSendRate = fecRdRate;
        snapshot.rtt = rtt;
        snapshot.rcvLinkLossRate = rcvLinkLostRate;
        snapshot.rcvRestoreRate = rcvRestoreRate;
        snapshot.rcvResendRate = rcvResendRate;
        snapshot.playDelay = playDelay;
        snapshot.playStuckTime = playStuckTime;
        snapshot.fecCR = fecCR;
        snapshot.resendCR = resendCR;
        snapshot.rcvCR = rcvCR;
        snapshot.rcvVCR = rcvVCR;
        snapshot.playPktLossRate = playPktLossRate;
        snapshot.playFrameLossRate = playFrameLossRate;
        snapshot.recvFecCodeRate = recvFecCodeRate;
        snapshot.configVideoCodeRate = configVideoCodeRate;
        snapshot.configFrameRate = configFrameRate;
        snapshot.captureRate = captureRate;
        snapshot.frameRate = frameRate;
        snapshot.stepFramePlay = stepFramePlayed;
        snapshot.stepFrameLoss = stepFrameLoss;
        snapshot.stepFrameDiscard = stepFrameDiscard;
    }
}
