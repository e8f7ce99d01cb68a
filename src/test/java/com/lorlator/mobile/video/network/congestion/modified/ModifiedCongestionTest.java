/*
 * Drives the modified rate control from the acknowledging side. Each ack advances the simulated
 * clock by 20 ms, updates the RateController's rtt and passes the link seq to a
 * LossIntervalTracker. The tracker's feedback sets the controller's receive limit and loss rate,
 * and sets the tracker's own rtt window from the controller's smoothed rtt. So the two objects
 * feed each other and share that rtt value.
 */
package com.lorlator.mobile.video.network.congestion.modified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModifiedCongestionTest {
    private final RateController rate = new RateController(null);
    private final int[] lastP = { -1 };
    // As in the modified send window: acked link seqs feed the tracker, its feedback sets the rate.
    private final LossIntervalTracker acks = new LossIntervalTracker(new FeedbackListener() {
        @Override public void onLostSeq(int seq) { }
        @Override public void onFeedback(int maxSeq, int p, int xRecv) {
            lastP[0] = p;
            rate.updateRecvLimit(xRecv, p);
            // The tracker's rtt window is refreshed from the controller on every feedback, so it
            // follows the latest smoothed rtt.
            acks.rttWindow = rate.smoothRtt;
        }
    });

    /**
     * Each ack carries a send time 100 ms before the advanced clock, so every rtt sample is 100
     * ms. The tracker gets the controller's smoothed rtt before it sees the seq that the feedback
     * is computed from.
     */
    private void ack(int seq) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        rate.updateRtt(seq, SystemClock.uptimeMillis() - 100);
        acks.rtt = rate.smoothRtt;
        acks.addPacket(seq, 1000, false);
    }

    @Test
    public void rateDoublesWhileCleanAndFallsOnLoss() {
        rate.packetSize = 1000;
        rate.initParams(800000, 800000);
        ack(1);
        int start = rate.sendRate; // first feedback: a few packets per rtt
        for (int seq = 2; seq <= 20; seq++) {
            ack(seq);
        }
        // Nineteen more clean acks leave the loss rate at 0 while the rate climbs above its first
        // value.
        assertEquals(0, lastP[0]);
        int clean = rate.sendRate;
        assertTrue(clean > start);

        for (int seq = 24; seq <= 30; seq++) { // 21..23 are never acked
            ack(seq);
        }
        assertTrue(lastP[0] > 0);
        assertTrue(rate.sendRate < clean);
    }
}
