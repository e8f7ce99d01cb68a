/*
 * Handles an incoming check response on a UDP link: when the received bytes parse as a check
 * response, it logs this and tells the link's callback that the link is ready.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class CheckResHandler implements DataListener {
    final UdpLink link;

    CheckResHandler(UdpLink link)
    {
        this.link = link;
    }

    @Override
    public final void onData(int seqno, ByteBuffer data)
    {
        MediaProto.CheckRes res = new MediaProto.CheckRes();

        // The parse reads the whole backing array, not just the bytes between position and limit.
        if (res.parse(data.array())) {
            Logger.info("yy-audio", "[udp-link]recv a check res:" + this.link.label);
            link.linkCallback.onLinkReady(link);
        }
    }
}
