/*
 * Turns ping responses on a logged-in UdpLink into RTT samples. Each sample is added to rttWindow,
 * passed to the RTT listener and reported back to the proxy in a real-RTT packet from
 * config.length to config.seq.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class UdpPingHandler implements DataListener {
    final UdpLink link;
    UdpPingHandler(UdpLink link) {
        this.link = link;
    }

    @Override
    public final void onData(int type, ByteBuffer buffer) {
        if (type == 208642) {
            MediaProto.PingRes packet = new MediaProto.PingRes();
            if (packet.parse(buffer.array())) {
                int now = (int) SystemClock.uptimeMillis();
                // Only a stamp below the current truncated uptime yields a sample. For example,
                // stampc 5000 at now 5120 gives 120 ms, which is both recorded and reported; other
                // responses are dropped without a report.
                if (packet.stampc < now) {
                    int rttMS = now - packet.stampc;

                    this.link.rttWindow.add(rttMS);
                    // notify rtt listener
                    if (this.link.rttListener != null) {
                        this.link.rttListener.onRttUpdate(this.link, rttMS);
                    }

                    Logger.verbose("yy-audio", "[udp-link]recv a ping res:" + this.link.label +
                        ",totalRtt:" + rttMS);
                    // report the total RTT to MediaProxy
                    // totalRTT = curRtt
                    byte[] data = MediaProto.toMediaProxyRealRtt2(
                            this.link.config.length,
                            this.link.config.seq,
                            rttMS,
                            rttMS
                    );
                    this.link.send(ByteBuffer.wrap(data));
                }
            }
        }
    }
}
