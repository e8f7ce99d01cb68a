package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.stat.MovingAverage;

/**
 * Tracks smoothed RTT and loss taken from reply sequence numbers. A larger quality score means a
 * worse link.
 */
public final class LinkQualityMeter {
    private int smoothedRtt;

    private int lastSeq;
    private int sendCount;
    private int recvCount;
    private MovingAverage sendWindow;
    private MovingAverage recvWindow;
    private int lossRate;

    private int rttSamplesSent;

    private int lastSendTick;
    
    private int probeCounter;

    public LinkQualityMeter() {
        // -1 marks "no sample yet" for both smoothedRtt and lastSeq.
        smoothedRtt = -1;
        lastSeq = -1;
        sendCount = 0;
        recvCount = 0;
        sendWindow = new MovingAverage(5);
        recvWindow = new MovingAverage(5);
        lossRate = 0;

        probeCounter = 0;
    }

    /**
     * this should be called before sending a packet
     */
    public final boolean allowSend() {
        boolean allow = false;
        // if someone does't respond after 10 samples, reset the meter.
        if (rttSamplesSent < 10 && lastSendTick < 10) {
            allow = true;
        } else {
            reset();
        }
        // Counted even when the send is refused, so after a reset both counters restart at 1.
        ++rttSamplesSent;
        ++lastSendTick;

        return allow;
    }

    /**
     * @param rtt the latest round-trip time measurment.
     */
    public final void onRtt(int rtt) {
        rttSamplesSent = 0;

        // The first sample is taken as is, and later ones weigh 1/8. For example, 100 followed by
        // 180 gives (700+180)/8 = 110.
        if (smoothedRtt == -1) {
            smoothedRtt = rtt;
        } else {
            // Jacobson/Karels algorithm
            smoothedRtt = (smoothedRtt * 7 + rtt) / 8;
        }
    }

    /**
     * this should be called when we get a reply message, which
     * contains a field "seq".
     * @param seq the latest token ID.
     */
    public final void onSeq(int seq) {
        // Any reply shows that the peer answered.
        lastSendTick = 0;
        // The first seq counts as one packet sent and one received.
        if (lastSeq == -1) {
            ++sendCount;
            ++recvCount;
            lastSeq = seq;
        } else if (seq <= lastSeq) {
            // Up to 10 behind is ignored as late or duplicate. Further behind resets the meter.
            if (seq + 10 < lastSeq) {
                // there is an sequence ID reset, we
                // reset current stat.
                Logger.error("yy-p2p", "reset seq=" + seq + ",lastSeq=" + lastSeq);
                reset();
            }
        } else {
            ++recvCount;
            // Gaps count as sent but not received. For example, lastSeq 5 then seq 8 adds 3 sent
            // and 1 received.
            sendCount += (seq - lastSeq);
            lastSeq = seq;
        }
    }

    /**
     * @return -1 for no valid stat is available
     * or the computed score.
     */
    public final int computeQuality() {
        int quality = -1;
        // Stays -1 until there is both a send count and an RTT.
        if (sendCount != 0 && smoothedRtt != -1) {
            // The +1 and +2 keep the divisor nonzero. For example, 18 received of 20 sent gives
            // 100 - 1900/22 = 14.
            sendWindow.add(sendCount);
            recvWindow.add(recvCount);

            // use moving average to smooth losses
            lossRate = (100 - (recvWindow.getSum() + 1) * 100 / (sendWindow.getSum() + 2));

            Logger.debug("yy-p2p", "link quality rtt=" + smoothedRtt + ",sendcount=" + sendCount + ",recvcount=" + recvCount
                    + ",lossrate=" + lossRate);

            sendCount = 0;
            recvCount = 0;

            // Loss of 6–20 doubles the RTT, 21–35 triples it, and above 35 quadruples it. For
            // example, rtt 100 at loss 14 scores 200.
            quality = smoothedRtt;

            // scale the rtt up by the loss rate; losses up to 5% add nothing.
            if (lossRate > 5) {
                if (lossRate <= 20) {
                    quality += smoothedRtt;
                } else if (lossRate <= 35) {
                    quality += smoothedRtt * 2;
                } else {
                    quality += smoothedRtt * 3;
                }
            }
        }

        return quality;
    }
    
    public final int getRtt() {
        return smoothedRtt;
    }

    public final int nextProbe() {
        return probeCounter ++;
    }

    public final void reset() {
        smoothedRtt = -1;
        sendCount = 0;
        recvCount = 0;
        lossRate = -1;
        lastSeq = -1;
        probeCounter = 0;
        sendWindow.reset();
        recvWindow.reset();

        rttSamplesSent = 0;
        lastSendTick = 0;
    }
}
