/*
 * Encodes and parses the 18-byte try-punch probe: preamble, session id and sequence,
 * little-endian. The punch tasks send it once a second to each candidate peer address until an ack
 * arrives.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Sent to the peer's addresses to punch a hole from peer to peer
//
public final class TryPunchPacket {

    public int sessionId;
    public int seq;

    public final ByteBuffer encode(ByteBuffer buffer) {
        // The punch tasks allocate exactly 18 bytes, so this null branch does not fire for them.
        if (buffer.limit() < 18) {
            buffer = null;
        } else {
            buffer.clear();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(18);
            buffer.putInt(0x520C02);
            buffer.putShort((short) 200);
            buffer.putInt(sessionId);
            buffer.putInt(seq);
            buffer.flip();
        }
        return buffer;
    }

    public static TryPunchPacket parse(ByteBuffer buffer) {
        TryPunchPacket packet = new TryPunchPacket();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(10);
        packet.sessionId = buffer.getInt();
        packet.seq = buffer.getInt();
        return packet;
    }
}
