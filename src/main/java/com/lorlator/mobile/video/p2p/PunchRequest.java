/*
 * Encodes the 28-byte punch request sent to the server: preamble, then peer id, own id, a hint,
 * and this side's local IP and port, little-endian.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PunchRequest {

    public int selfId;
    public int peerId;
    public int hint;
    public int localIp;
    public short localPort;

    public final ByteBuffer encode(ByteBuffer buffer) {
        if (buffer.limit() < 28) {
            buffer = null;
        } else {
            buffer.clear();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(28);
            buffer.putInt(0x520A02);
            buffer.putShort((short) 200);
            // Peer id is written before self id, the reverse of the field order.
            buffer.putInt(peerId);
            buffer.putInt(selfId);
            buffer.putInt(hint);
            buffer.putInt(localIp);
            buffer.putShort(localPort);
            buffer.flip();
        }
        return buffer;
    }
}
