/*
 * 18-byte payload carrying a session id and a sequence number after the standard preamble.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.lorlator.mobile.video.packet.Payload;

public final class PairPacket
        implements Payload {
    public int sessionId;
    public int seq;

    @Override
    public final ByteBuffer encode(ByteBuffer output) {
        // Writes at the current position without clearing or flipping, so the caller must flip the
        // buffer before sending.
        if (output.limit() < size()) {
            output = null;
        } else {
            output.order(ByteOrder.LITTLE_ENDIAN);
            output.putInt(size());
            output.putInt(0x521102);
            output.putShort((short) 200);
            output.putInt(sessionId);
            output.putInt(seq);
        }
        return output;
    }

    public final void decode(ByteBuffer input) {
        // decode leaves the byte order as the caller set it, unlike encode, which forces
        // little-endian.
        input.position(10);
        sessionId = input.getInt();
        seq = input.getInt();
    }

    @Override
    public int size() {
        return 18;
    }
}
