/*
 * Checks the voice FEC path end to end: a FecBlockManager on the sending side turns data packets
 * into parity packets, and a FecSession on the receiving side rebuilds lost packets from the
 * packets that did arrive plus that parity. Both ends are set up with init(2, 2), and the sender
 * numbers its packets 0, 2, 4, 6. The receiver's grid has to match the sender's for a parity
 * packet to cover the same packets on both ends.
 */
package com.lorlator.mobile.mediasdk.fec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlator.mobile.mediasdk.MediaProto;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FecTest {
    /** Compact voice data: a big-endian length in the first two bytes, then the samples. */
    private static byte[] packet(int fill) {
        // Each call gives a distinct six-byte packet, so a recovered packet can be matched to its
        // sender by content. For example, packet(10) holds 0, 6, 10, 11, 12, 13.
        return new byte[] { 0, 6, (byte) fill, (byte) (fill + 1), (byte) (fill + 2), (byte) (fill + 3) };
    }

    private static List<MediaProto.VoiceFecData> send(FecBlockManager sender, int seq, byte[] data) {
        return sender.addPacket(true, data, 1000, seq);
    }

    @Test
    public void lostPacketIsRecoveredFromTheRowParity() {
        FecBlockManager sender = new FecBlockManager();
        sender.init(2, 2);
        List<MediaProto.VoiceFecData> parity = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Sequence numbers go up in steps of 2 (0, 2, 4, 6), with fills 0, 10, 20, 30. Row 0
            // then holds seqs 0 and 2, and column 0 holds seqs 0 and 4.
            parity.addAll(send(sender, i * 2, packet(i * 10)));
        }
        // 2 rows and 2 columns give one parity packet each
        assertEquals(4, parity.size());
        MediaProto.VoiceFecData row0 = parity.get(0);
        assertEquals(FecPacketType.TYPE_ROW, row0.type);
        // The parity for seqs 0 and 2 carries seq 2, which is how the second test picks it out of
        // the list.
        assertEquals(2, row0.seq);

        FecSession receiver = new FecSession();
        receiver.init(2, 2);
        // An in-order packet with nothing missing yields an empty recovery list.
        assertTrue(receiver.addPacket(true, packet(0), 0).isEmpty());
        // seq 2 is lost
        List recovered = receiver.addFecData(row0);
        assertEquals(1, recovered.size());
        assertArrayEquals(packet(10), (byte[]) recovered.get(0));
    }

    @Test
    public void twoLostPacketsInARowNeedTheColumnParity() {
        FecBlockManager sender = new FecBlockManager();
        sender.init(2, 2);
        List<MediaProto.VoiceFecData> parity = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            parity.addAll(send(sender, i * 2, packet(i * 10)));
        }
        FecSession receiver = new FecSession();
        receiver.init(2, 2);
        receiver.addPacket(true, packet(20), 4);
        receiver.addPacket(true, packet(30), 6);
        // The parity packets are found by type and seq rather than by list index, so the test does
        // not depend on the order in which the sender returns them.
        MediaProto.VoiceFecData row0 = null, col0 = null;
        for (MediaProto.VoiceFecData p : parity) {
            if (p.type == FecPacketType.TYPE_ROW && p.seq == 2) row0 = p;
            if (p.type == FecPacketType.TYPE_COL && p.seq == 4) col0 = p;
        }
        // seq 0 and 2 are both lost: the row parity alone cannot restore them
        assertTrue(receiver.addFecData(row0).isEmpty());
        // The column parity covers seqs 0 and 4, and seq 4 arrived, so seq 0 is restored first.
        // The row parity held from the earlier call then restores seq 2, which gives this order:
        // packet(0), then packet(10).
        List recovered = receiver.addFecData(col0);
        assertEquals(2, recovered.size());
        assertArrayEquals(packet(0), (byte[]) recovered.get(0));
        assertArrayEquals(packet(10), (byte[]) recovered.get(1));
    }
}
