/*
 * Routes each incoming buffer to one registered receiver: control packets by their type to a
 * BufferSink, and all others by their uri to a PacketHandler. A buffer whose key has no receiver
 * is dropped without notice.
 */
package com.lorlator.mobile.video.packet;

import android.util.SparseArray;

import java.nio.ByteBuffer;

public final class PacketRouter {
    // 按uri注册的处理器
    private SparseArray handlers;
    // 按type注册的控制包接收者
    private SparseArray sinks;

    public PacketRouter() {
        super();

        this.handlers = new SparseArray();
        this.sinks = new SparseArray();
    }

    /**
     * SparseArray.append replaces an existing entry for the same key, so registering a type twice
     * keeps only the later sink; addHandler behaves the same way for uris.
     */
    public final void addSink(int statusType, BufferSink sink) {
        this.sinks.append(statusType, sink);
    }

    public final void removeSink(int statusType) {
        this.sinks.delete(statusType);
    }

    public final void addHandler(int statsType, PacketHandler packetHandler) {
        this.handlers.append(statsType, packetHandler);
    }

    public final void dispatch(ByteBuffer buffer) {
        if(PacketUtil.isControlPacket(buffer)) {
            int type = PacketUtil.readType(buffer);
            if(this.sinks.get(type) == null) {
                return;
            }

            (((BufferSink)this.sinks.get(type))).accept(buffer);
            return;
        }

        int uri = PacketUtil.readUri(buffer);
        if(this.handlers.get(uri) == null) {
            return;
        }

        (((PacketHandler)this.handlers.get(uri))).handle(buffer);
    }
}
