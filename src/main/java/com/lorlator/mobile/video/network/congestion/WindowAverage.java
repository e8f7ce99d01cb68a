/*
 * Averages int samples over roughly the last second of uptime: addSample evicts samples older than
 * 1000 ms before appending the new one, keeping a running sum and count for average().
 */
package com.lorlator.mobile.video.network.congestion;

import android.os.SystemClock;

import java.util.LinkedList;

public final class WindowAverage {
    private LinkedList samples = new LinkedList();
    private long sum = 0;
    private int count = 0;
    private int last = 0;

    public final void addSample(int value) {
        long now = SystemClock.uptimeMillis();

        WindowSample ws;
        while (true) {
            ws = (WindowSample) samples.peek();
            if (ws == null) {
                break;
            }
            // Eviction happens only here, so average() still includes old samples if none were
            // added recently.
            if (ws.timestamp + 1000 < now) {
                samples.poll();
                sum -= ws.value;
                count--;
            } else {
                break;
            }
        }
        ws = new WindowSample();
        ws.timestamp = now;
        ws.value = value;
        sum += value;
        count++;
        last = value;
        samples.add(ws);
    }

    /**
     * The count is zero only before the first sample or after reset, when last is 0, so the result
     * is 0 then; otherwise it is the integer mean, so 10 and 15 give 12.
     */
    public final int average() {
        if (count > 0) {
            return (int) (sum / count);
        } else {
            return last;
        }
    }

    public final void reset() {
        sum = 0;
        count = 0;
        last = 0;
        samples.clear();
    }
}
