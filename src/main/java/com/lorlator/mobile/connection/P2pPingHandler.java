/*
 * Handles P2P pings from peers on a logged-in UdpLink. A parsed ping whose uid is not this link's
 * own config.seq is checked, and when plausible its summed values feed lossStats and voiceSink.
 * Every such ping is then rewound and passed on through dispatchP2p to the link's general
 * callback.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class P2pPingHandler implements DataListener {
    final UdpLink link;
    P2pPingHandler(UdpLink link) {
        this.link = link;
    }

    @Override
    public final void onData(int type, ByteBuffer buffer) {
        if (type == 41218) {
            MediaProto.P2pPing3 packet = new MediaProto.P2pPing3();
            if (packet.parse(buffer.array()) && packet.uid != this.link.config.seq) {
                int curRttMs = this.link.getRtt();
                // A sample is rejected when the link has no valid RTT yet (negative), when the
                // serial is 0, or when any value is negative.
                boolean invalid = (curRttMs < 0) || (packet.serial == 0);
                int totalRttLost = 0;

                if (!invalid) {
                    for (int i = 0; i < packet.values.length; ++i) {
                        if (packet.values[i] < 0) {
                            invalid = true;
                        }
                        totalRttLost += packet.values[i];
                    }
                }

                if (invalid) {
                    Logger.debug("yy-audio", "[udp-link]ignore fake p2p ping, serial:" + packet.serial +
                            ",curRttMS:" + curRttMs);
                } else if (totalRttLost > 0 && totalRttLost < 10000) {
                    // Only totals strictly between 0 and 10000 are kept. For example, values {30,
                    // 40} record 70, while {0} or {6000, 5000} record nothing.
                    this.link.lossStats.updateRtt(packet.serial, totalRttLost);
                    this.link.voiceSink.addPing(packet, curRttMs);
                }

                // Rewound so the callback reads the packet from its start.
                buffer.position(0);
                this.link.dispatchP2p(buffer);
            }
        }
    }
}
