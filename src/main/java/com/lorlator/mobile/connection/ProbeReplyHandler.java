/*
 * Answers probe packets: it skips a 22-byte header, decodes the body as a PunchPacketV2, records
 * its value in the link stats, and sends back a pair packet echoing the session id and timestamp.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.p2p.PairPacket;
import com.lorlator.mobile.video.p2p.PunchPacketV2;
import com.lorlator.mobile.video.packet.PacketHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ProbeReplyHandler implements DataListener {
    final UdpLink link;
    ByteBuffer buffer;

    ProbeReplyHandler(UdpLink link)
    {
        this.link = link;
        this.buffer = null;
    }

    @Override
    public final void onData(int seqNo, ByteBuffer packet) {
        // Same size rule as the ping reply handler: a header of at least 22 bytes and a body of at
        // most 62 bytes, held in a buffer that is made once and reused.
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

        final PunchPacketV2 pp = new PunchPacketV2();
        pp.decode(buffer);

        link.getStats().onSeq(pp.value);

        PairPacket pair = new PairPacket();
        pair.sessionId = pp.sessionId;
        // The probe's timestamp goes into seq, the field the ping reply handler subtracts from the
        // current uptime to get the round-trip time.
        pair.seq = pp.timestamp;

        final PacketHeader header = new PacketHeader();
        header.seqNo = -1;
        header.dstId = link.config.seq;
        header.srcId = link.config.length;
        // The reply is encoded into the same reused buffer, overwriting the decoded probe, and is
        // then sent on the link.
        header.encode(buffer, pair);
        link.send(buffer);
    }
}
