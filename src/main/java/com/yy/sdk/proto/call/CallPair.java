/*
 * Holds an eight-byte pair of source and target ids, written and read as two ints in that order; a
 * read underflow is reported as a ProtocolException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallPair implements Marshallable {
    public int srcId;
    public int tarId;

    @Override
    public int size() {
        // Two 4-byte ints; callers use this to size the buffer before marshal().
        return 8;
    }

    @Override
    public ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.srcId);
        out.putInt(this.tarId);
        return out;
    }

    @Override
    public void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.srcId = in.getInt();
            this.tarId = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
