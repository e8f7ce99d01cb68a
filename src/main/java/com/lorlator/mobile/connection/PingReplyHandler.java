/*
 * Handles ping replies on a link: it skips a 22-byte header, decodes the rest as a pair packet and
 * reports the round-trip time to the link's stats.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.video.p2p.PairPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class PingReplyHandler implements DataListener {
    final UdpLink link;
    ByteBuffer buffer;

    PingReplyHandler(UdpLink link)
    {
        this.link = link;
        this.buffer = null;
    }

    @Override
    public final void onData(int seqNo, ByteBuffer packet) {
		// The body after the 22-byte header must fit the reused 62-byte buffer, so a limit of 84
		// passes and 85 is dropped.
		if (packet.limit() < 22 || packet.limit() - 22 > 62) {
			return;
		}
		packet.position(22);
		if (buffer == null) {
			buffer = ByteBuffer.allocate(62);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		buffer.clear();
		buffer.put(packet);
		buffer.rewind();

		PairPacket pp = new PairPacket();
		pp.decode(buffer);
		// seq is treated as the uptime in milliseconds when the ping was sent, so the difference
		// is the round trip in milliseconds.
		int rtt = ((int)SystemClock.uptimeMillis()) - pp.seq;
		link.getStats().onRtt(rtt);
	}
}
