/*
 * Wraps a 16-bit flag field marshalled as two bytes; setFlag changes only bit 0, and unmarshal
 * reads nothing from the buffer.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;
import java.nio.ByteBuffer;

public final class Flags implements Marshallable {
    private short bits = (short) 0;

    @Override
    public final int size() {
        return 2;
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer out) {
        out.putShort(this.bits);
        return out;
    }

    @Override
    public final void unmarshal(ByteBuffer src) {
    }

    // true clears the lowest bit, false sets it
    public final void setFlag(boolean zeroBit) {
        if (zeroBit) {
            // -2 has every bit set except bit 0, so e.g. bits 0x0003 becomes 0x0002.
            this.bits = (short) (this.bits & -2);
        } else {
            this.bits = (short) (this.bits | 1);
        }
    }
}
