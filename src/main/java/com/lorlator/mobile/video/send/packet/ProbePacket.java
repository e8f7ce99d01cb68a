/*
 * Fixed 10-byte payload without fields: encode writes two ints and a short, and the first int
 * equals size().
 */
package com.lorlator.mobile.video.send.packet;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class ProbePacket implements Payload {
    @Override
    public final int size() {
        return 10;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buff) {
        buff.putInt(10);
        buff.putInt(3);
        buff.putShort(((short) 200));

        return buff;
    }
}
