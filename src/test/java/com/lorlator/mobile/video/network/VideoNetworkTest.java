/*
 * Tests how RttEstimator turns rtt samples into a retransmission timeout. Each update takes a send
 * time on the uptime clock plus an extra wait. getRto reflects the smoothed rtt and its deviation,
 * and getMaxRto and getMinRto record the extremes seen so far.
 */
package com.lorlator.mobile.video.network;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoNetworkTest {
    /**
     * Gives a send time that lies ms milliseconds before now on the uptime clock, cast to int the
     * same way the estimator's send times are.
     */
    private static int sentAgo(int ms) {
        return (int) SystemClock.uptimeMillis() - ms;
    }

    @Test
    public void rtoFollowsRisingRttFastAndFallingRttSlowly() {
        RttEstimator rtt = new RttEstimator();
        // srtt 200 -> (320 + 400) / 3 = 240, deviation 40: rto = min(140, 150) + 280
        rtt.update(sentAgo(320), 0);
        assertEquals(420, rtt.getRto());
        // falling: srtt (240 * 7 + 80) / 8 = 220, deviation (40 * 7 + 160) / 8 = 55
        rtt.update(sentAgo(80), 0);
        assertEquals(137 + 275, rtt.getRto());
        // The maximum is still the 420 from the first update, and the minimum is the current 137 +
        // 275 = 412, so both extremes persist across updates.
        assertEquals(420, rtt.getMaxRto());
        assertEquals(412, rtt.getMinRto());
    }

    @Test
    public void extraWaitIsAddedAndCapped() {
        RttEstimator rtt = new RttEstimator();
        // The second argument is the extra wait. Here 5000 is asked for, but only 1000 goes into
        // the timeout.
        rtt.update(sentAgo(200), 5000);
        // srtt 200, deviation 0, wait capped at 1000
        assertEquals(100 + 200 + 1000, rtt.getRto());
    }
}
