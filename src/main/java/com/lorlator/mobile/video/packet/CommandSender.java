/*
 * Turns outgoing video frames, commands and statistics into wire buffers. Frames get a
 * VideoFrameHeader and pass through this instance's FramePacketizer, whose sequence state lasts as
 * long as the sender. Commands and stats are static: they address themselves from the engine's
 * current channel and hand the encoded buffer to the engine's network address.
 */
package com.lorlator.mobile.video.packet;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.stat.StatPacket;

import java.nio.ByteBuffer;

public final class CommandSender {
    private FramePacketizer packetizer;

    public CommandSender() {
        super();

        this.packetizer = new FramePacketizer();
    }

    /**
     * The casts keep only the low 8 bits of type and flags, so a type of 257 goes out as 1. The
     * codec gets notifySendDone only when the engine is active, and only after the whole frame has
     * been packetized.
     */
    public final void sendFrame(int flags, int seq, int type, int pts, ByteBuffer payload) {
        VideoFrameHeader frameHeader = new VideoFrameHeader(seq, ((byte)type));
        frameHeader.pts = pts;
        frameHeader.payload = payload;
        frameHeader.flags = ((byte)flags);
        this.packetizer.sendFrame(frameHeader);
        if(VideoEngine.isActive()) {
            VideoEngine.getCodec().notifySendDone();
            return;
        }
    }

    public static void sendCommand(Payload payload, int seqNo) {
        if(payload == null) {
            Logger.warn("yy-biz", "asmP2PCmd: null Marshallable");
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocateDirect(payload.size() + 22);
        PacketHeader header = new PacketHeader();
        header.srcId = VideoEngine.getChannel().selfId;
        header.dstId = VideoEngine.getChannel().channelId;
        header.seqNo = seqNo;
        // The buffer that encode returns replaces the one allocated above, so whatever encode
        // hands back is what gets sent.
        buffer = header.encode(buffer, payload);
        VideoEngine.getNetworkAddress().send(buffer);
    }

    public static void sendStat(StatPacket statPacket) {
        if(statPacket == null) {
            Logger.warn("yy-biz", "asmStatToMS: null Marshallable");
            return;
        }

        Packet packet = new Packet();
        packet.payload = statPacket;
        packet.seq = VideoEngine.getChannel().channelId;
        ByteBuffer buffer = ByteBuffer.allocateDirect(packet.size());
        buffer = packet.encode(buffer);
        VideoEngine.getNetworkAddress().send(buffer);
    }
}
