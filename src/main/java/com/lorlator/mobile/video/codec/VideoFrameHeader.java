/*
 * Holds the header fields of one video frame, built either from a sequence number and type or by
 * reading them from a received ProtoPacket.
 */
package com.lorlator.mobile.video.codec;

import com.lorlator.mobile.video.packet.ProtoPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class VideoFrameHeader {
    public byte flags;
    public ByteBuffer payload;
    public int pts;
    public int seq;
    public byte type;
    public int isIFrame;
    public boolean parsed;


    public VideoFrameHeader(int seq, byte type) {
        this.isIFrame = 0;
        this.seq = seq;
        this.type = type;
        this.pts = 0;
        this.flags = 0;
        this.payload = null;
    }

    public VideoFrameHeader(ProtoPacket pp) {
        this.isIFrame = 0;
        this.seq = pp.timestamp;
        this.type = pp.getType();
        this.flags = pp.header;
        this.parsed = pp.isMarkedHasExt();
        ByteBuffer bbBody = pp.body;
        // This switches the packet's own body to little-endian and consumes its first 4 bytes as
        // the pts, so later readers of pp.body start after the pts.
        bbBody.order(ByteOrder.LITTLE_ENDIAN);
        this.pts = bbBody.getInt();
        // isIFrame is 1 when the packet's compressed flag is set and 0 otherwise. This constructor
        // leaves payload unset.
        if(pp.isCompressed())
            isIFrame = 1;
    }

    @Override
    public final String toString() {
        return "[video_frame]seq=" + this.seq + ",type=" + (int) (this.type);
    }
}
