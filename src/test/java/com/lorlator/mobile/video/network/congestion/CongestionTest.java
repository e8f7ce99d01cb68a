/*
 * Ties a receiver-side LossFeedbackEstimator to a sender-side RateController. Each onFeedback
 * report carries a loss event rate p that the listener passes to the controller. Packet arrivals
 * are spaced by advancing Robolectric's simulated clock, so rates and intervals depend only on
 * that clock.
 */
package com.lorlator.mobile.video.network.congestion;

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
public class CongestionTest {

    @Test
    public void receiverReportsLossAndSenderRateFollowsIt() {
        final RateController rate = new RateController(null);
        rate.initParam(800000, 800000); // 100000 bytes/s
        // The segment size matches the 1000-byte packets fed to the receiver below.
        rate.segmentSize = 1000;
        // The slot starts at -1 so that reading 0 later proves a report actually arrived.
        final int[] lastP = { -1 };
        // The sender window hands each reported loss event rate to its rate controller.
        LossFeedbackEstimator receiver = new LossFeedbackEstimator(new FeedbackListener() {
            @Override public void onPacketLost(int seq) { }
            @Override public void onFeedback(int seq, int p) {
                lastP[0] = p;
                rate.onFeedback(seq, p);
            }
        });
        receiver.setRtt(100);
        // A send time 100 ms ago gives the sender the same 100 ms rtt that the receiver was given.
        rate.updateRtt(SystemClock.uptimeMillis() - 100);

        // One 1000-byte packet every 20 ms is 50000 bytes/s arriving, with no gaps.
        for (int seq = 1; seq <= 20; seq++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            receiver.onPacket(seq, 1000);
        }
        assertEquals(0, lastP[0]);
        int clean = rate.sendRate;
        // Feedback with no loss pushes the rate above the initial 100000 bytes/s.
        assertTrue(clean > 100000);

        // 21..23 never arrive
        for (int seq = 24; seq <= 30; seq++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            receiver.onPacket(seq, 1000);
        }
        assertTrue(lastP[0] > 0);
        assertTrue(rate.sendRate < clean);
    }

    @Test
    public void firstPacketBeforeTheSenderHasAnRttIsReported() {
        final int[] reports = { 0 };
        LossFeedbackEstimator receiver = new LossFeedbackEstimator(new FeedbackListener() {
            @Override public void onPacketLost(int seq) { }
            @Override public void onFeedback(int seq, int p) { reports[0]++; }
        });
        // An rtt of 0 stands for a sender with no measurement yet.
        receiver.setRtt(0); // the sender has measured no rtt yet
        receiver.onPacket(1, 1000);
        // Exactly one report comes out of the first packet, even without an rtt.
        assertEquals(1, reports[0]);
    }
}
