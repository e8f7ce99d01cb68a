/*
 * Tests two P2P helpers. SeqTracker records which 16-bit sequence numbers have arrived and reports
 * that as a bit mask counted back from a given seq, following the wrap from 65535 to 0.
 * TryPunchPacket encodes to a fixed 18 bytes and parses back.
 */
package com.lorlator.mobile.video.p2p;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class P2pTest {
    @Test
    public void seqTrackerReportsWhichEarlierNumbersArrived() {
        SeqTracker t = new SeqTracker();
        for (int s : new int[] { 1, 2, 4, 6 }) {
            t.record((short) s);
        }
        // bits for 5, 4, 3, 2, 1, 0, ...: 5 and 3 missing
        assertEquals(0b00011010, t.historyBits((short) 6) & 0xFF);
        t.record((short) 5);
        // Recording 5 late sets bit 0 for the same base, so history can still be filled in after
        // newer seqs.
        assertEquals(0b00011011, t.historyBits((short) 6) & 0xFF);
    }

    @Test
    public void seqTrackerFollowsWrapAround() {
        SeqTracker t = new SeqTracker();
        t.record((short) 65535);
        t.record((short) 1);
        // 0 missing, 65535 arrived
        assertEquals(0b10, t.historyBits((short) 1) & 0x3);
    }

    @Test
    public void tryPunchPacketRoundTrips() {
        TryPunchPacket p = new TryPunchPacket();
        p.sessionId = 77;
        p.seq = 5;
        ByteBuffer buf = p.encode(ByteBuffer.allocate(32));
        // The returned buffer's limit sits at the end of the 18 encoded bytes, and parse reads it
        // directly.
        assertEquals(18, buf.limit());
        TryPunchPacket back = TryPunchPacket.parse(buf);
        assertEquals(77, back.sessionId);
        assertEquals(5, back.seq);
    }
}
