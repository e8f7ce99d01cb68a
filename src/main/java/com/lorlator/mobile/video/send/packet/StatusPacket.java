/*
 * Carries a flags word; setFlag sets bit 0 and hasFlag tests it. encode writes 10 header bytes
 * (two ints and a short) and then flags, 14 in all, and decode skips those same 10 bytes to read
 * flags back.
 */
package com.lorlator.mobile.video.send.packet;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StatusPacket implements Payload {

    private int flags = 0;

    public final void setFlag() {
        this.flags |= 1;
    }

    public final boolean hasFlag() {
        return (this.flags & 1) != 0;
    }

    @Override
    public final int size() {
        return 14;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buff) {
        buff.putInt(14);
        buff.putInt(2);
        buff.putShort(((short) 200));
        buff.putInt(this.flags);

        return buff;
    }

    /**
     * 跳过10字节的头，读出flags
     *
     * @param buff 输入buffer
     */
    public final void decode(ByteBuffer buff) {
        // The caller's buffer stays little-endian after decode returns.
        buff.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buff).position(buff.position() + 10);
        this.flags = buff.getInt();
    }
}
