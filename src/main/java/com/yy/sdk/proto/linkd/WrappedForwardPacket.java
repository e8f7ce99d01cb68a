/*
 * Wraps an opaque payload behind a ForwardInfo header: the header is written first, then a tag int
 * and a 16-bit length, then the payload bytes.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class WrappedForwardPacket implements Marshallable {
    public ForwardInfo forward;
    public byte[] payload;
    public int tag;

    @Override
    public final int size() {
        // 4 for the tag and 2 for the short length, plus the header's own size and the payload
        // bytes when present.
        int size = (4 + this.forward.size()) + 2;
        return this.payload != null ? size + this.payload.length : size;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        ByteBuffer out2 = this.forward.marshal(out);
        out2.putInt(this.tag);
        if (this.payload != null) {
            out2.putShort((short) this.payload.length);
            out2.put(this.payload);
        } else {
            // A null payload goes out as length 0, and unmarshal turns length 0 back into null, so
            // an empty array comes back as null.
            out2.putShort((short) 0);
        }
        return out2;
    }

    @Override
    public final void unmarshal(ByteBuffer in) throws ProtocolException {
        try {
            this.forward = new ForwardInfo();
            this.forward.unmarshal(in);
            this.tag = in.getInt();
            // The length is a signed short, so raw values above 32767 read as negative and are
            // rejected.
            short plen = in.getShort();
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
