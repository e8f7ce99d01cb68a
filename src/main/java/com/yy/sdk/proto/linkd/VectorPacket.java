/*
 * Message carrying a head int, a length-prefixed byte array, a ProtoHelper-encoded vector of
 * Integers, a mode, two single-byte flags, and timeout and retry values. marshal and unmarshal
 * share that order, and data must be non-null before size or marshal are called.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class VectorPacket implements Marshallable {
    public byte flagA = (byte) 0;
    public byte flagB = (byte) 0;
    public int head;
    public Vector items = new Vector();
    public int mode;
    public byte[] data;
    public int retry = 0;
    public int timeout = 0;

    @Override
    public final int size() {
        // 22 fixed bytes: head, data length, mode, timeout and retry at four each plus the two
        // flag bytes; the data bytes and the vector's encoded size are added on top.
        return (this.data.length + 22) + ProtoHelper.sizeOfVector(this.items);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putInt(this.head);
        out.putInt(this.data.length);
        out.put(this.data);
        ByteBuffer out2 = ProtoHelper.putVector(out, this.items, Integer.class);
        out2.putInt(this.mode);
        out2.put(this.flagA);
        out2.put(this.flagB);
        out2.putInt(this.timeout);
        out2.putInt(this.retry);
        return out2;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.head = in.getInt();
            int dlen = in.getInt();
            // Rejects a negative or oversized length before allocating, e.g. a length of 1000 with
            // only 20 bytes left fails at once instead of allocating 1000 bytes.
            if (dlen < 0 || dlen > in.remaining()) {
                throw new ProtocolException();
            }
            this.data = new byte[dlen];
            in.get(this.data);
            this.items = ProtoHelper.getVector(in, Integer.class);
            this.mode = in.getInt();
            this.flagA = in.get();
            this.flagB = in.get();
            this.timeout = in.getInt();
            this.retry = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new ProtocolException(e);
        }
    }
}
