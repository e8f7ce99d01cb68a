/*
 * Fixed 15-byte header: a 10-byte preamble (length, type code, a fixed short), then a sequence
 * number and one flags byte, little-endian; subclasses change only the type code.
 */
package com.lorlator.mobile.video.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketHeader {
    protected int magic = 0x521202;
    public byte flags;
    public int sequence;

    public final void setFlag(boolean bit) {
        // true sets bit 0 and keeps the other bits; false zeroes the whole byte, not just bit 0.
        if (bit)
            flags = (byte) (flags | 1);
        else
            flags = (byte) 0;
    }

    public final boolean isFlagSet() {
        return (flags & 1) > 0;
    }

    public final ByteBuffer encode(ByteBuffer output) {
        if (output.limit() < 15) {
            output = null;
        } else {
            output.clear();
            output.order(ByteOrder.LITTLE_ENDIAN);
            output.putInt(15);
            output.putInt(magic);
            output.putShort((short) 200);
            output.putInt(sequence);
            output.put(flags);
            output.flip();
        }
        return output;
    }

    public final void decode(ByteBuffer input) {
        input.order(ByteOrder.LITTLE_ENDIAN);
        // Reads past the preamble without checking the type code.
        input.position(10);
        sequence = input.getInt();
        flags = input.get();
    }
}
