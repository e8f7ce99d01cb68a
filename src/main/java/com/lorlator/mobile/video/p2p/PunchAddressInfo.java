/*
 * Reads the peer address notice: after the preamble come session id, peer id, timestamp, then the
 * peer's local and public address, each as an int IP plus a short port.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PunchAddressInfo {

    public int sessionId;
    public int peerId;
    public int timestamp;
    public int localIp;
    public short localPort;
    public int publicIp;
    public short publicPort;

    public static PunchAddressInfo parse(ByteBuffer buffer) {
        PunchAddressInfo info = new PunchAddressInfo();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The buffer needs at least 34 bytes (10 + 5×4 + 2×2), or a BufferUnderflowException is
        // thrown.
        buffer.position(10);
        info.sessionId = buffer.getInt();
        info.peerId = buffer.getInt();
        info.timestamp = buffer.getInt();
        info.localIp = buffer.getInt();
        info.localPort = buffer.getShort();
        info.publicIp = buffer.getInt();
        info.publicPort = buffer.getShort();
        return info;
    }
}
