/*
 * Carries a single int as a 4-byte message body, written and read with ByteBuffer putInt and
 * getInt.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class IntPacket implements Marshallable {
    public int value;

    @Override
    public final int size() {
        return 4;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.value);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        // Underflow is logged and rethrown wrapped in ProtocolException, and value keeps its old
        // contents when fewer than four bytes remain.
        try {
            this.value = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
