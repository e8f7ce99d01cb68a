/*
 * Sends a punch probe on a logged-in UdpLink, then reschedules itself, so it repeats about once a
 * second until UdpLink.stopLoginTasks removes the current instance. Each run encodes a
 * PunchPacketV2 behind a PacketHeader into the link's shared pingBuffer and sends it. The probe
 * value comes from the link's LinkQualityMeter, after allowSend has been called on that meter.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.video.network.TimeoutTask;
import com.lorlator.mobile.video.p2p.PunchPacketV2;
import com.lorlator.mobile.video.packet.PacketHeader;

final class KeepaliveTask extends TimeoutTask {
    final UdpLink link;
    KeepaliveTask(UdpLink link) {
        super(1000L);
        this.link = link;
    }

    @Override
    public final void onTimeout() {
        this.link.getStats().allowSend();

        PunchPacketV2 punch = new PunchPacketV2();
        punch.sessionId = link.config.seq;
        punch.timestamp = (int) SystemClock.uptimeMillis();
        punch.value = link.getStats().nextProbe();

        PacketHeader header = new PacketHeader();
        header.srcId = this.link.config.length;
        header.dstId = this.link.config.seq;
        header.seqNo = -1;
        // pingBuffer is one 62-byte little-endian buffer reused by every run, so each encode
        // overwrites the previous probe before it is sent.
        header.encode(link.pingBuffer, punch);
        link.send(link.pingBuffer);

        // restart the timer
        link.startCallConfigTask();
    }
}
