/*
 * Wraps an opaque payload behind a HeaderInfo: header bytes first, then a tag int, then a 4-byte
 * length and the payload itself.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class WrappedPacket implements Marshallable {
    public HeaderInfo header;
    public byte[] payload;
    public int tag;

    @Override
    public final int size() {
        // 8 covers the tag and the length int; payload bytes are added only when payload is
        // non-null.
        return this.header.size() + (this.payload != null ? this.payload.length + 8 : 8);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        ByteBuffer out2 = this.header.marshal(out);
        out2.putInt(this.tag);
        if (this.payload != null) {
            out2.putInt(this.payload.length);
            out2.put(this.payload);
        } else {
            out2.putInt(0);
        }
        return out2;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.header = new HeaderInfo();
            this.header.unmarshal(in);
            this.tag = in.getInt();
            int plen = in.getInt();
            // Lengths outside 0 to 262144 fail before any array is allocated; zero leaves payload
            // null, which matches how marshal writes a null payload.
            if (plen < 0 || plen > 262144) {
                throw new ProtocolException();
            } else if (plen > 0) {
                this.payload = new byte[plen];
                in.get(this.payload);
            } else {
                this.payload = null;
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new ProtocolException(e);
        }
    }
}
