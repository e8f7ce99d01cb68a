/*
 * Checks that the wire codecs for packet and control headers read back what they wrote. A
 * PacketHeader is encoded together with a payload and then decoded from the same buffer. A
 * ControlHeader has its flags set, is encoded into a small buffer and is parsed back.
 */
package com.lorlator.mobile.video.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class VideoPacketTest {
    @Test
    public void packetHeaderRoundTripsWithItsLengthAndUri() {
        PacketHeader h = new PacketHeader();
        h.srcId = 11;
        h.dstId = 22;
        h.seqNo = 33;
        BytesPayload payload = new BytesPayload(new byte[] { 1, 2, 3 }, new byte[] { 9 });
        // encode writes the header and the payload into the buffer it is given and returns a
        // buffer whose limit is the end of what was written.
        ByteBuffer buf = h.encode(ByteBuffer.allocate(64), payload);
        assertEquals(22 + 8, buf.limit());
        // The total size is stored as the first int at absolute offset 0, so a reader knows the
        // frame length before it decodes anything else.
        assertEquals(22 + 8, buf.getInt(0));
        assertEquals(3584514, PacketUtil.readUri(buf));
        PacketHeader back = PacketHeader.decode(buf);
        assertEquals(11, back.srcId);
        assertEquals(22, back.dstId);
        assertEquals(33, back.seqNo);
    }

    @Test
    public void controlHeaderKeepsItsFlagsThroughTheWire() {
        ControlHeader c = new ControlHeader();
        c.type = 3;
        c.sessionId = 0x12345678;
        // A fresh header starts out not acked, so the flags compared after parsing can only come
        // from markAcked and markClosed.
        assertTrue(c.isNotAcked());
        c.markAcked();
        c.markClosed();
        ControlHeader back = ControlHeader.parse(c.encode(ByteBuffer.allocate(10)));
        assertEquals(3, back.type);
        assertEquals(0x12345678, back.sessionId);
        assertFalse(back.isNotAcked());
        assertTrue(back.isClosed());
    }
}
