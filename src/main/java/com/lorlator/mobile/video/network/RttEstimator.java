/*
 * Estimates a retransmission timeout from round-trip samples. update() takes a send time, smooths
 * the RTT and its deviation, adds a decaying extra wait, and tracks the highest and lowest timeout
 * since reset().
 */
package com.lorlator.mobile.video.network;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;

public final class RttEstimator
{
    private int srtt;
    private int rto;
    private int maxRto;
    private int minRto;
    private int smoothedRtt;
    private int waitMore;
    
    public RttEstimator() {
        this.srtt = 200;
        this.rto = 1000;
        this.maxRto = 100;
        this.minRto = 1000;
    }
    
    /**
     * sendTime is an int uptime in milliseconds; samples under 50 ms count as 50.
     */
    public final void update(final int sendTime, final int extraWait) {
        final int curRtt = (int)SystemClock.uptimeMillis() - sendTime;
        int rtt = 50;
        if (curRtt >= 50) {
            rtt = curRtt;
        }
        // Smoothing reacts faster to rising samples (1/3) than to falling ones (1/8)
        if (rtt > this.srtt) {
            // The deviation is updated first because it uses the previous srtt. Example from srtt
            // 200, deviation 0 and a 260 ms sample: the deviation becomes 20, srtt 220, and rto is
            // 120 plus 240, giving 360.
            this.smoothedRtt = (this.smoothedRtt * 2 + rtt - this.srtt) / 3;
            this.srtt = (rtt + this.srtt * 2) / 3;
        }
        else {
            this.smoothedRtt = (this.smoothedRtt * 7 + this.srtt - rtt) / 8;
            this.srtt = (rtt + this.srtt * 7) / 8;
        }
        // Extra wait accumulates up to 1000 ms and decays by 5% on each update that brings none.
        if (extraWait > 0) {
            this.waitMore += extraWait;
            if (this.waitMore > 1000) {
                this.waitMore = 1000;
            }
        }
        else {
            this.waitMore = this.waitMore * 19 / 20;
        }
        this.rto = (this.srtt + this.smoothedRtt) / 2;
        if (this.rto > 150) {
            this.rto = 150;
        }
        this.rto += (this.srtt + this.smoothedRtt + this.waitMore);
        if (this.rto < 100) {
            this.rto = 100;
        }
        Logger.verbose("yy-send", "curRtt=" + curRtt + ", mLastShouldWaitMore=" + this.waitMore + ", curRto=" + this.rto);
        if (this.maxRto < this.rto) {
            this.maxRto = this.rto;
        }
        if (this.minRto > this.rto) {
            this.minRto = this.rto;
        }
    }
    
    public final int getRto() {
        return this.rto;
    }
    
    public final int getMaxRto() {
        return this.maxRto;
    }
    
    public final int getMinRto() {
        return this.minRto;
    }
    
    /**
     * Restores only the starting extremes; srtt, deviation and extra wait carry over.
     */
    public final void reset() {
        this.maxRto = 100;
        this.minRto = 1000;
    }
}
