/*
 * Handles check responses on a secondary link: a response that parses resets the link's check
 * counter to zero and is logged at verbose level, instead of marking the link ready.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class SlaveCheckHandler implements DataListener {
    final UdpLink link;

    SlaveCheckHandler(UdpLink link)
    {
        this.link = link;
    }

    @Override
    public final void onData(int seqno, ByteBuffer data)
    {
        MediaProto.CheckRes res = new MediaProto.CheckRes();

        if (res.parse(data.array())) {
            Logger.verbose("yy-audio", "[udp-link]recv a slave check res:" + this.link.label);
            link.checkCounter.set(0);
        }
    }
}
