/*
 * Decodes the server's acknowledgement, a 10-byte body of opResult, sessionId and sequence read in
 * the buffer's byte order. StatManager matches sequence against the pending packet's timestamp.
 * Encoding is not supported.
 */
package com.yy.sdk.stat;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class StatResponse implements Marshallable {
    public short opResult;
    public int sessionId;
    public int sequence;

    public final int size() {
        return 10;
    }

    public final ByteBuffer marshal(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.opResult = in.getShort();
            this.sessionId = in.getInt();
            this.sequence = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            // Too few bytes becomes a ProtocolException, which onMessage catches.
            throw new ProtocolException(e);
        }
    }

    public final String toString() {
        // Masking to 32 bits prints the ids as unsigned: a sequence of -1 shows as 4294967295.
        return "Statistics res: opRes = " + this.opResult + ", sid = " + (((long) this.sessionId) & 4294967295L) + ", seq = " + (((long) this.sequence) & 4294967295L);
    }
}
