/*
 * Routes data arriving on any link to the handler registered for its URI. Without a registered
 * handler, one URI goes to TransmissionHandler and all other URIs are dropped.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.connection.DataListener;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;

final class PacketDispatcher implements DataListener {
    final MediaClient owner;

    PacketDispatcher(MediaClient client) {
        this.owner = client;
    }

    @Override
    public final void onData(int uri, ByteBuffer payload) {
        UriHandler handler = (UriHandler)this.owner.uriHandlers.get(uri);
        if (handler != null) {
            handler.dispatch(uri, payload);
            return;
        }
        // A handler registered for this URI would already have taken the packet above.
        if (uri == 3584514) {
            this.owner.transmissionListener.dispatch(uri, payload);
        }
    }
}
