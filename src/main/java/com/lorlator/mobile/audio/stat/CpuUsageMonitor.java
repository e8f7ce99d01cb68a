/*
 * Samples CPU time every 10 seconds on a Handler and keeps the highest share of CPU used by this
 * process since the last read. Each run takes total and process tick counts from CpuUsageReader,
 * turns the change since the previous sample into a percentage and raises peakRate if the new
 * value is higher. readPeakRate returns that peak and clears it. getTotalPssMemory stands apart
 * and reads memory through Android's Debug API.
 */
package com.lorlator.mobile.audio.stat;

import android.os.Debug;
import android.os.Handler;

import com.lorlator.mobile.util.CpuUsageReader;

public final class CpuUsageMonitor implements Runnable {
    private CpuUsageReader cpuTicks;
    /**
     * Highest percentage seen since the last readPeakRate; zero means none was recorded.
     */
    private long peakRate = 0;
    private long prevTicksA = 0;
    private long prevTicksB = 0;
    private long curTicksA = 0;
    private long curTicksB = 0;
    private boolean running = true;
    private Handler handler = null;

    public CpuUsageMonitor(Handler hdl) {
        this.cpuTicks = new CpuUsageReader();
        this.handler = hdl;
    }

    public final void stop() {
        this.running = false;
    }

    @Override
    public final void run() {
        long ticksDiff;

        this.cpuTicks.sample();

        // On the first run the baseline is seeded with the current sample, so that run yields 0.
        if (this.prevTicksA == 0) {
            this.prevTicksA = this.cpuTicks.cpuTime;
            this.prevTicksB = this.cpuTicks.processCpuTime;
        }
        this.curTicksA = this.cpuTicks.cpuTime;
        this.curTicksB = this.cpuTicks.processCpuTime;
        if (this.curTicksA != this.prevTicksA) {
            // Process ticks over total ticks, as a percentage: a total change of 1000 with a
            // process change of 150 gives 15.
            ticksDiff = ((this.curTicksB - this.prevTicksB) * 100) / (this.curTicksA - this.prevTicksA);
        } else {
            ticksDiff = 0;
        }

        this.prevTicksA = this.curTicksA;
        this.prevTicksB = this.curTicksB;

        if (ticksDiff > this.peakRate) {
            this.peakRate = ticksDiff;
        }

        if (this.running) {
            this.handler.postDelayed(this, 10000);
        }
    }

    public final int readPeakRate() {
        // With no peak recorded, a fresh sample against the last baseline gives the current rate
        // instead; if total ticks have not moved, the result stays 0.
        if (this.peakRate == 0) {
            this.cpuTicks.sample();
            this.curTicksA = this.cpuTicks.cpuTime;
            this.curTicksB = this.cpuTicks.processCpuTime;
            if (this.curTicksA != this.prevTicksA) {
                this.peakRate = (int)(((this.curTicksB - this.prevTicksB) * 100) / (this.curTicksA - this.prevTicksA));
            }
            this.prevTicksA = this.curTicksA;
            this.prevTicksB = this.curTicksB;
        }

        long rate = this.peakRate;
        // Cleared so the next read reports only peaks seen after this one.
        this.peakRate = 0;
        return (int)rate;
    }

    public static int getTotalPssMemory() {
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        // Total PSS of this process, in kilobytes as Android reports it.
        return mi.getTotalPss();
    }
}
