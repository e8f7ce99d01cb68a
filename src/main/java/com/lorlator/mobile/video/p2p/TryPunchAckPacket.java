/*
 * Encodes the 22-byte reply to a try-punch: preamble, then session id, sequence and an rtt slot,
 * little-endian; the reader thread matches its type code to learn the address at which the peer
 * can be reached.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Sent in response to TryPunch packet.
//
public final class TryPunchAckPacket {

    public int sessionId;
    public int seq;
    public int rtt;

    public final ByteBuffer encode(ByteBuffer buffer) {
        if (buffer.limit() < 22) {
            buffer = null;
        } else {
            buffer.clear();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(22);
            buffer.putInt(0x520D02);
            buffer.putShort((short) 200);
            buffer.putInt(sessionId);
            buffer.putInt(seq);
            buffer.putInt(rtt);
            buffer.flip();
        }
        return buffer;
    }
}
