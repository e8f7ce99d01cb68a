/*
 * Same fixed 10-byte layout as ProbePacket, differing only in its second int, which is 4 instead
 * of 3.
 */
package com.lorlator.mobile.video.send.packet;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class ReportPacket implements Payload {
    @Override
    public final int size() {
        return 10;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buff) {
        buff.putInt(10);
        buff.putInt(4);
        buff.putShort(((short) 200));

        return buff;
    }
}
