/*
 * Prefixes another payload with a 4-byte tag. inner must be set before size or encode is called,
 * and its bytes are written right after the tag.
 */
package com.lorlator.mobile.video.send.packet;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class NestedPacket implements Payload {
    public int tag;
    public Payload inner;

    @Override
    public final int size() {
        return this.inner.size() + 4;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buff) {
        buff.putInt(this.tag);
        this.inner.encode(buff);
        return buff;
    }
}
