/*
 * Builds and reads the 22-byte keep-alive reply: a 10-byte preamble (total length, type code, a
 * fixed short), then session id, the echoed sender timestamp and the replier's RTT, all
 * little-endian. The reader thread matches this type code and uses the echoed timestamp to measure
 * round-trip time.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Sent in response to KEEP_ALIVE
//
public final class KeepAliveAckPacket {

    public int sessionId;
    public int echoTimestamp; // 由keepalive带过来的时间
    public int rtt; // 发送方自己的RTT
    public final ByteBuffer encode(ByteBuffer buffer) {
        if (buffer.limit() < 22) {
            buffer = null;
        } else {
            buffer.clear();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(22);
            buffer.putInt(0x520F02);
            buffer.putShort((short) 200);
            buffer.putInt(sessionId);
            buffer.putInt(echoTimestamp);
            buffer.putInt(rtt);
            buffer.flip();
        }
        return buffer;
    }

    public static KeepAliveAckPacket parse(ByteBuffer buffer) {
        KeepAliveAckPacket packet = new KeepAliveAckPacket();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Skips the preamble, and also switches the caller's buffer to little-endian.
        buffer.position(10);
        packet.sessionId = buffer.getInt();
        packet.echoTimestamp = buffer.getInt();
        packet.rtt = buffer.getInt();
        return packet;
    }
}
