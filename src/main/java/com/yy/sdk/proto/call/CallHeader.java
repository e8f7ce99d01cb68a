/*
 * Holds a fixed 12-byte record of source id, target id and session id, written and read as three
 * ints in that order; a buffer underflow on read becomes a ProtocolException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallHeader implements Marshallable {
    public int headerSize = 12;

    public int srcId;
    public int tarId;
    public int sid;

    @Override
    public int size() {
        // Three 4-byte ints; this must follow marshal() if a field is added.
        return 12;
    }

    @Override
    public ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.srcId);
        out.putInt(this.tarId);
        out.putInt(this.sid);
        return out;
    }

    @Override
    public void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.srcId = in.getInt();
            this.tarId = in.getInt();
            this.sid = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
