/*
 * 22-byte payload of session id, timestamp and a value after the standard preamble.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;

import com.lorlator.mobile.video.packet.Payload;

public final class PunchPacketV2
    implements Payload
{
    public int sessionId;
    public int timestamp;
    public int value;


    @Override
    public final ByteBuffer encode(ByteBuffer buffer)
    {
        // Writes at the current position in the buffer's existing byte order, with no clear or
        // flip, so the caller prepares and flips the buffer.
        if (buffer.limit() < 22) {
            buffer = null;
        } else {
            buffer.putInt(22);
            buffer.putInt(0x521002);
            buffer.putShort((short) 200);
            buffer.putInt(sessionId);
            buffer.putInt(timestamp);
            buffer.putInt(value);
        }
        return buffer;
    }

    public final void decode(ByteBuffer buffer)
    {
        // Relies on the caller's byte order matching the one encode used.
        buffer.position(10);
        sessionId = buffer.getInt();
        timestamp = buffer.getInt();
        value = buffer.getInt();
    }

    @Override
    public final int size()
    {
        return 22;
    }
}
