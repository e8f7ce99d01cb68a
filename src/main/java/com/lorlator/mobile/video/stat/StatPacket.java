/*
 * Concatenates payload parts after a six-byte header: encode writes a short 99 and an int 65792,
 * then each part in the order added. size returns 6 plus the sizes of all parts, e.g. 198 for a
 * single 192-byte VideoConStat.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class StatPacket implements Payload {
    private ArrayList parts = new ArrayList();

    public final void addPart(Payload part) {
        this.parts.add(part);
    }

    @Override
    public final int size() {
        int size = 6;
        Iterator it = this.parts.iterator();
        while (true) {
            int size2 = size;
            if (!it.hasNext()) {
                return size2;
            }
            size = ((Payload) it.next()).size() + size2;
        }
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buffer) {
        buffer.putShort((short) 99);
        buffer.putInt(65792);
        Iterator it = this.parts.iterator();
        while (it.hasNext()) {
            ((Payload) it.next()).encode(buffer);
        }
        return buffer;
    }
}
