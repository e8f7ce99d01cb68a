/*
 * Unwraps a relayed transmission packet. After a 22-byte header it copies the inner packet into
 * its own buffer and reads the inner URI. It then routes stop-P2P requests, punch traffic and one
 * handler-registered URI; anything else is logged and dropped.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.packet.PacketHeader;
import com.lorlator.mobile.video.packet.PacketUtil;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class TransmissionHandler implements UriHandler {
    final MediaClient owner;

    TransmissionHandler(MediaClient client) {
        this.owner = client;
    }

    @Override
    public final void dispatch(int uri, ByteBuffer payload) {
        // Shorter payloads cannot hold the header and are dropped.
        if (payload.limit() < 22) {
            Logger.warn("acme-audio", "[mediaclient]PMediaTransmission too short, len=" + payload.limit());
            return;
        }
        // The header is decoded only for the log line, and the rewind below undoes its reads.
        PacketHeader header = PacketHeader.decode(payload);
        Logger.debug("acme-audio", "[mediaclient]recv PMediaTransmission msg:" + header.dstId + " -> " + header.seqNo);
        payload.rewind();
        payload.order(ByteOrder.LITTLE_ENDIAN);
        // the inner packet follows the 22-byte transmission header
        payload.position(22);
        // The copy starts at position 0 and holds exactly the inner bytes, so the inner handlers
        // see a standalone packet.
        ByteBuffer realPayload = ByteBuffer.allocate(payload.limit() - 22);
        realPayload.put(payload);
        realPayload.rewind();
        int innerUri = PacketUtil.readUri(realPayload);
        switch (innerUri) {
            case 4: {
                // A remote stop request takes effect only on a running punch session.
                if (this.owner.p2pSession == null) break;
                Logger.info("acme-p2p", "[video-client]stop p2p from remote!!!");
                if (!this.owner.p2pSession.isRunning()) break;
                this.owner.p2pSession.onRemotePunchFailed();
                break;
            }
            case 5376770: {
                if (this.owner.p2pSession == null) break;
                this.owner.p2pSession.dispatch(innerUri, realPayload);
                break;
            }
            case 5379074: {
                // Uses the same map as PacketDispatcher, so one registration serves both paths.
                UriHandler handler = (UriHandler)this.owner.uriHandlers.get(innerUri);
                if (handler == null) break;
                handler.dispatch(innerUri, realPayload);
                break;
            }
            default: {
                Logger.warn("acme-audio", "unrecognized uri in PMediaTransmission uri=" + innerUri);
            }
        }
    }
}
