/*
 * Computes the TCP-friendly sending rate for the owning send window from ACK feedback, in bytes
 * per second with times in milliseconds of SystemClock.uptimeMillis. updateRtt folds each RTT
 * sample into smoothRtt and rttSqMean. updateRecvLimit is driven by receiver reports: it sets the
 * initial rate on the first report, and afterwards updates recvLimit and lossRate before calling
 * calculateSendRate. instRate is sendRate scaled by how the latest RTT compares with the average,
 * and the window paces by it. startExpireTimer, updateRtt and checkExpire together form a
 * no-feedback timer that cuts the rate when sent bytes stay unacknowledged too long.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.congestion.LossRateTable;

import java.util.Iterator;

/**
 * Controls how to send packets
 */

public final class RateController
{
    SendWindowTcpFriendly owner; // owning send window

    int lossRate; // measured loss rate, 0, no loss
    int smoothRtt; // smoothed average RTT estimate
    int rttFallback;
    int rto; // retransmission timer
    /**
     * -1 until the first RTT sample; together with rttSample it feeds updateInstRate.
     */
    int rttSqMean; // moving average of the RTT square root
    int rttSample; // most recent RTT sample

    int calcRate; // rate calculated by throughput equation
    int sendRate; // allowed sending rate
    int instRate; // instantaneous sending rate
    /**
     * Starts at 512 MiB so the cap does not bind before any report; afterwards it is set to twice
     * the tracker's largest sample.
     */
    int recvLimit; // receiver reported recv throughput
    /**
     * Mean frame size in bytes since the last feedback, written by the send window on each send;
     * -1 until the first send.
     */
    int packetSize; // packet size in bytes

    int initialCount;
    /**
     * -1 means the rate has never been doubled; calculateSendRate compares it with
     * lastFeedbackTime to allow at most one doubling per smoothRtt.
     */
    long lastUpdateTime; // last time we adjust the rate
    long lastFeedbackTime; // last ACK packet receipted timestamp
    int expireNoFeedback; // if no feedback packet received, expire for this period
    int interPacketInterval;

    private static int minRate = 125;
    /**
     * Bytes sent since the no-feedback timer started; zero means the timer is idle or was stopped
     * by an ACK.
     */
    private int expireCounter;
    long expireStartTime; // time the expire timer was started
    /**
     * Link seq of the first packet sent after the timer started; an ACK from 0 to 999 past it
     * stops the timer.
     */
    int lastSeq;

    /**
     * True until updateRecvLimit handles the first receiver report; until then every RTT sample
     * replaces smoothRtt instead of being averaged in.
     */
    boolean firstSample;
    /**
     * Set by the feedback listener; it selects the branch in updateRecvLimit that keeps only the
     * largest sample.
     */
    boolean dataLimited;
    RecvLimitTracker recvWindow;

    public RateController(SendWindowTcpFriendly owner) {
        this.owner = owner;

        smoothRtt = 1000; // init to 1 second
        rttFallback = 1000;
        rto = -1;
        rttSqMean = -1;
        rttSample = -1;

        calcRate = -1;
        sendRate = -1;
        instRate = -1;
        recvLimit = 536870912;
        packetSize = -1;

        initialCount = 1;
        lastUpdateTime = -1;
        lastFeedbackTime = -1;
        expireNoFeedback = -1;
        interPacketInterval = 0;

        expireCounter = 0;
        expireStartTime = -1;
        lastSeq = 0;

        firstSample = true;
        dataLimited = false;
        recvWindow = new RecvLimitTracker(this);
    }

    /**
     * Example: 800000 bits/s gives sendRate and instRate of 100000 bytes/s.
     */
    public final void initParams(int x, int xInst) {
        // ! x and instantRate are in bits/sec, change to bytes
        sendRate = x / 8;
        instRate = xInst / 8;

        Logger.info("yy-tcpsend", "senderside initParam x=" + sendRate
                + ",x_inst=" + instRate);
    }

    /**
     * Scales sendRate by the average sqrt(RTT) over the sqrt of the latest sample, so a sample
     * above average lowers instRate. Example: sendRate 10000, rttSqMean 10 and rttSample 144 give
     * 10000*10/12 = 8333. The product sendRate*rttSqMean is computed in int before the division.
     */
    private void updateInstRate() {
        instRate = (int)
                   (sendRate * rttSqMean / Math.sqrt(rttSample));
        instRate = Math.max(instRate, minRate);
    }

    final void calculateSendRate() {
        int orgSendRate = sendRate;
        // With loss reported, calcRate is one packet per RTT (packetSize in bytes, smoothRtt in
        // ms, so bytes per second) divided by the table value for lossRate, and it is then capped
        // by the receiver limit.
        if (lossRate > 0) {
            // we have feedback for steady state
            calcRate = (int)
                    ((packetSize * 1000) /
                    (smoothRtt *
                            LossRateTable.lossRateAt(lossRate)));

            sendRate = Math.min(calcRate, recvLimit);
            updateInstRate();

            Logger.debug("yy-tcpsend", "calculateSendRate"
                    + " org_x=" + orgSendRate
                    + ",x_calc=" + calcRate
                    + ",x=" + sendRate
                    + ",x_inst=" + instRate
                    + ",recv_limit=" + recvLimit);
        } else if (lastUpdateTime + smoothRtt <= lastFeedbackTime
                || lastUpdateTime == -1) {
            // no loss, double the rate
            sendRate = Math.min(sendRate * 2, recvLimit);
            // The floor of one packet per RTT is applied after the recvLimit cap, so it wins over
            // the cap. Example with packetSize 1000 and smoothRtt 100: sendRate 5000 with
            // recvLimit 8000 becomes 8000, then the floor lifts it to 10000.
            sendRate = Math.max(sendRate, packetSize * 1000 / smoothRtt);
            updateInstRate();

            // Recording the feedback time rather than the clock means the next doubling waits for
            // feedback at least smoothRtt later; before any doubling, lastUpdateTime == -1 lets
            // the first one through.
            lastUpdateTime = lastFeedbackTime;
            Logger.debug("yy-tcpsend", "calculateSendRate"
                    + " org_x=" + orgSendRate
                    + ",x_calc=" + calcRate
                    + ",x=" + sendRate
                    + ",x_inst=" + instRate
                    + ",recv_limit=" + recvLimit);
        }
    }

    /**
     * Called for each direct ACK with that packet's send time; rttSample is the elapsed ms since
     * the send.
     */
    final void updateRtt(int recvSeq, long sendTime) {
        lastFeedbackTime = SystemClock.uptimeMillis();
        rttSample = 0 + (int)(lastFeedbackTime - sendTime);

        // After the first report, smoothRtt moves 10% toward each sample. Example: 200 with a
        // sample of 100 gives 190.
        if (firstSample) {
            smoothRtt = rttSample;
            rttSqMean = (int)Math.sqrt(rttSample);
        } else {
            smoothRtt = (smoothRtt * 9 + rttSample) / 10;
            rttSqMean = (rttSqMean * 9 + ((int)Math.sqrt(rttSample))) / 10;
        }

        if (smoothRtt == 0) {
          // avoid a zero RTT
          smoothRtt = 10;
        }

        rto = 4 * smoothRtt;
        Logger.debug("yy-tcpsend", "calculate rtt,"
                + " r=" + smoothRtt + ",r_sample=" + rttSample);

        // Stops the no-feedback timer when the ACKed seq is 0 to 999 past lastSeq modulo 65536.
        // Example: lastSeq 65530 and recvSeq 5 give 11. expireStartTime is left as is, so
        // checkExpire still fires later, but resetExpireTimer then only restarts the clock.
        if (expireCounter > 0 &&
                ((recvSeq - lastSeq + 65536) & 0xffff) < 1000) {
            expireCounter = 0;
            Logger.debug("yy-tcpsend", "stop timer: expire time"
                    + " t_startCheckExpire=" + expireStartTime
                    + ",expire_nofeedback=" + expireNoFeedback 
                    + ",t_lastSeq=" + lastSeq
                    + ",recvSeq=" + recvSeq);
        }
    }

    /**
     * newRecvData is the receive amount carried by the report and newLossRate its loss rate.
     */
    final void updateRecvLimit(int newRecvData, int newLossRate) {
        lastFeedbackTime = SystemClock.uptimeMillis();

        // The first report sets the initial rate from a 4380-byte window clamped to two to four
        // packets and ignores the report's data and loss values. Example with packetSize 1000:
        // max(2000,4380) = 4380, min(4000,4380) = 4000, and smoothRtt 200 gives 20000 bytes/s.
        if (firstSample) {
            int vsize = 4380;
            vsize = Math.max(2 * packetSize, vsize);
            vsize = Math.min(4 * packetSize, vsize);

            sendRate = vsize * 1000 / smoothRtt;
            sendRate = Math.max(sendRate, minRate);
            instRate = sendRate;
            lastUpdateTime = lastFeedbackTime;
            firstSample = false;
        } else {
            // A report with no received data leaves the samples untouched and recomputes the limit
            // from them.
            if (newRecvData == 0) {
                recvLimit = recvWindow.getMaxRecvLimit() * 2;
            } else if (dataLimited) {
                if (newLossRate > lossRate) {
                    for (Iterator<RecvSample> iter = recvWindow.samples.iterator();
                            iter.hasNext(); ) {
                        RecvSample sample = iter.next();
                        sample.recvData = (int)(sample.recvData * 0.85f); 
                    }
                    newRecvData = (int)(newRecvData * 0.85);
                }

                RecvSample newSample = new RecvSample(recvWindow);
                newSample.timeStamp = SystemClock.uptimeMillis();
                newSample.recvData = newRecvData;
                recvWindow.samples.add(newSample); 
                Logger.debug("yy-tcpsend", "maximize recv set"
                        + " -- x_recvdata=" + newRecvData
                        + ",timeStamp=" + newSample.timeStamp);

                RecvSample maxSample = null;
                int maxReceiveSize = 0;
                for (Iterator<RecvSample> iter = recvWindow.samples.iterator();
                        iter.hasNext(); ) {
                    RecvSample sample = iter.next();
                    if (maxReceiveSize < sample.recvData) {
                        maxSample = sample;
                        maxReceiveSize = sample.recvData;
                    }
                }
                recvWindow.samples.clear();

                maxSample.timeStamp = newSample.timeStamp;
                recvWindow.samples.add(maxSample);
                recvLimit = recvWindow.getMaxRecvLimit() * 2;
            } else {
                // Otherwise the tracker keeps the latest three samples, and the limit is twice
                // their maximum.
                recvWindow.addSample(newRecvData);
                recvLimit = recvWindow.getMaxRecvLimit() * 2;
            }

            Logger.debug("yy-tcpsend", "isDataLimited=" + dataLimited
                    + ",x_recvdata=" + newRecvData
                    + ",recv_limit=" + recvLimit);
            // lossRate must be stored before calculateSendRate runs, because that method branches
            // on it.
            lossRate = newLossRate;
            calculateSendRate();
        }
    }

    /**
     * Runs once the no-feedback period has elapsed. It always restarts the clock, but it cuts the
     * rate only while expireCounter is non-zero, that is, while bytes sent since the timer started
     * remain unacknowledged.
     */
    private void resetExpireTimer() {
        expireStartTime = SystemClock.uptimeMillis();

        if (expireCounter != 0) {
            // Before the first receiver report, the rate is halved, down to minRate.
            if (firstSample) {
                sendRate /= 2;
                sendRate = Math.max(sendRate, minRate);
                instRate = sendRate;
                logState();
            } else {
                // The receive limit becomes half the largest sample, or a quarter of calcRate when
                // loss is known and calcRate is below twice that sample. Example: sample 40000
                // with loss and calcRate 30000 gives 7500, so recvLimit is 15000 and sendRate is
                // min(30000, 15000) = 15000.
                int newRecvLimit = (int)(recvWindow.getMaxRecvLimit() / 2);

                if (lossRate > 0
                        && calcRate < (recvWindow.getMaxRecvLimit() * 2)) {
                    newRecvLimit = calcRate / 4;
                }

                if (newRecvLimit < minRate) {
                  newRecvLimit = minRate;
                }

                recvLimit = newRecvLimit * 2;
                // The sample set is replaced by the reduced value, so later limits start from it.
                recvWindow.samples.clear();
                recvWindow.addSample(newRecvLimit);
                if (lossRate > 0) {
                  sendRate = Math.min(calcRate, recvLimit);
                } else {
                  sendRate = Math.min(sendRate, recvLimit);
                }

                updateInstRate();
                logState();
            }

            Logger.error("yy-tcpsend", "reset expire time"
                    + " t_startCheckExpire=" + expireStartTime
                    + ",expire_nofeedback=" + expireNoFeedback);
            expireCounter = 0;
        }
    }

    /**
     * fp is 0 without loss, so the table is not consulted for a non-positive rate.
     */
    final void logState() {
        double fp = (lossRate <= 0) ? 0 : LossRateTable.lossRateAt(lossRate);

        String info = "p=" + lossRate
                + ",fp=" + fp
                + ",r=" + smoothRtt
                + ",r_sample=" + rttSample
                + ",r_sqmean=" + rttSqMean
                + ",s=" + packetSize
                + ",x=" + sendRate
                + ",x_calc=" + calcRate
                + ",x_inst=" + instRate
                + ",recv_limit=" + recvLimit
                + ",t_ipi=" + interPacketInterval;
        Logger.debug("yy-tcpsend", info);
    }

    /**
     * Polled from the send window's clear(); an expireStartTime of -1 means no timer has ever been
     * started.
     */
    final void checkExpire() {
        if (expireStartTime != -1 &&
                (expireStartTime+expireNoFeedback) < SystemClock.uptimeMillis()) {
            Logger.debug("yy-tcpsend", "sender expired_nofeedback,"
                    + " expire_feedback=" + expireNoFeedback);
            resetExpireTimer();
        }
    }

    /**
     * Called after each send with the link seq and the frame size in bytes. An idle timer starts
     * with a period of two packets at instRate, raised after the first report to at least four
     * smoothRtt. Example: packetSize 1000 and instRate 20000 give 100 ms, and smoothRtt 200 raises
     * that to 800 ms. A running timer only adds count.
     */
    final void startExpireTimer(int seq, int count) {
        if (expireCounter == 0) {
            expireStartTime = SystemClock.uptimeMillis();

            if (firstSample) {
                expireNoFeedback = packetSize * 2000 / instRate;
            } else {
                expireNoFeedback = Math.max(smoothRtt * 4,
                                            packetSize * 2000 / instRate);
            }
            lastSeq = seq;
            Logger.debug("yy-tcpsend", "start timer: expire time"
                    + " t_startCheckExpire=" + expireStartTime
                    + ",expire_nofeedback=" + expireNoFeedback 
                    + ",t_lastSeq=" + lastSeq);
        }

        expireCounter += count;
    }
}
