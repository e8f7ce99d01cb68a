/*
 * Decodes a pushed packet with MapCodec and writes its entries to both Logger and DebugLog; a
 * packet that fails to decode is dropped after its stack trace is printed.
 */
package com.yy.sdk.linkd;

import com.yy.sdk.power.Marker;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.codec.MapCodec;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.util.HashMap;

final class LinkdProtoListener implements PacketListener {
    final LinkdManager manager;

    LinkdProtoListener(LinkdManager manager) {
        this.manager = manager;
    }

    public final void onMessage(int uri, ByteBuffer packet, boolean success) {
        MapCodec res = new MapCodec();
        if (success) {
            // position(10) is absolute: on success, decoding starts at byte 10 of the buffer
            // wherever it was before; otherwise it starts at the buffer's current position.
            packet.position(10);
        }
        try {
            res.unmarshal(packet);
        } catch (ProtocolException e) {
            e.printStackTrace();
            return;
        }
        Logger.debug("lorlator-linkd", "[linkd]recv push res:" + res.entries);
        DebugLog.log("lorlator-linkd", "[linkd]recv push res:" + res.entries);
        if (!res.entries.isEmpty() && this.manager.connStateListener != null) {
            Marker listener = this.manager.connStateListener;
            HashMap entries = res.entries;
        }
    }
}
