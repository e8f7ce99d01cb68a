/*
 * Builds and reads the 18-byte keep-alive: the 10-byte preamble, then session id and the sender's
 * timestamp, little-endian. HolePuncherImpl sends one each second and answers received ones with a
 * KeepAliveAckPacket that echoes the timestamp back.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Sent by a participant to tell the other side that it's still alive.
//
public final class KeepAlivePacket {

    public int sessionId;
    public int timestamp;

    public final ByteBuffer encode(ByteBuffer buffer) {
        // A buffer that is too small yields null; otherwise the result is flipped and ready to
        // send.
        if (buffer.limit() < 18) {
            buffer = null;
        } else {
            buffer.clear();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(18);
            buffer.putInt(0x520E02);
            buffer.putShort((short) 200);
            buffer.putInt(sessionId);
            buffer.putInt(timestamp);
            buffer.flip();
        }
        return buffer;
    }

    public static KeepAlivePacket parse(ByteBuffer buffer) {
        KeepAlivePacket packet = new KeepAlivePacket();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(10);
        packet.sessionId = buffer.getInt();
        packet.timestamp = buffer.getInt();
        return packet;
    }
}
