package com.lorlator.mobile.audio.stat.data;

import static org.junit.Assert.assertEquals;

import com.lorlator.mobile.mediasdk.MediaProto;

import org.junit.Test;

public class P2pPingStatsTest {
    private static MediaProto.P2pPing3 ping(int serial, int... values) {
        MediaProto.P2pPing3 p = new MediaProto.P2pPing3();
        p.serial = serial;
        p.values = values;
        p.hopIds = new long[values.length];
        return p;
    }

    @Test
    public void summarisesTheRouteWithTheLowestAverageAndThenStartsOver() {
        P2pPingStats stats = new P2pPingStats();
        // the last hop is replaced by the caller's rtt
        stats.addPing(ping(1, 20, 0), 30);
        stats.addPing(ping(2, 25, 0), 30);
        // a repeated serial replaces the earlier record
        stats.addPing(ping(3, 40, 0), 40);
        stats.addPing(ping(3, 21, 0), 30);
        // an MS-MS route with a higher average is not summarised
        stats.addPing(ping(4, 10, 10, 0), 100);

        P2pPingSummary summary = new P2pPingSummary();
        stats.dumpStat(summary);
        assertEquals((50 + 55 + 51) / 3, summary.avgRtt);
        assertEquals(55, summary.maxRtt);
        assertEquals(25, summary.maxRttClientToMs);
        assertEquals(30, summary.maxRttMsToClient);
        assertEquals(50, summary.minRtt);
        assertEquals((20 + 25 + 21) / 3, summary.avgRttClientToMs);
        assertEquals(0, summary.avgRttMsToMs);

        // the MS-MS record was cleared with the rest
        stats.dumpStat(summary);
        assertEquals(0, summary.avgRtt);
    }
}
