/*
 * Cuts one encoded frame into fragments and sends them through the stream's FEC buffer. The
 * fragment size follows the codec's code rate, the FEC buffer settles how many fragments are
 * built, and each fragment copies its slice of the payload through one reusable array. Packets the
 * FEC buffer emits, both before and after the new fragments are added, all leave through
 * sendPacket. seq persists across calls, so session ids keep advancing from frame to frame.
 */
package com.lorlator.mobile.video.packet;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.engine.FrameTracker;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.fec.FecBuffer;

// 直接通过ByteBuffer来分包
public final class FramePacketizer {
    // 分包处理用的sequence number
    private int seq;
    // 交给controller发送的packet个数
    private int sentCount;
    private byte[] buffer;

    public FramePacketizer() {
        this.seq = 0;
        this.sentCount = 0;
        this.buffer = new byte[1024];
    }

    public final void sendFrame(VideoFrameHeader frameHeader) {
        // Sizes come from limit(), so the payload is expected at position 0. The extra 4 bytes are
        // taken back from the first fragment, so the fragments together carry exactly limit()
        // payload bytes.
        int totalSize = frameHeader.payload.limit() + 4;
        int codeRate = VideoEngine.getCodec().getCodeRate();
        int packetSize;
        if(codeRate <= 5000) {
            packetSize = 64;
        }
        else if(codeRate <= 10000) {
            packetSize = 128;
        }
        else if(codeRate <= 50000) {
            packetSize = 256;
        }
        else if(codeRate <= 100000) {
            packetSize = 512;
        }
        else {
            packetSize = 1024;
        }

        // Ceiling division: 1000 bytes at a code rate of 8000 use 128-byte packets, and 1000/128
        // is 7 with 104 left over, giving 8.
        int packetCount = totalSize / packetSize;
        if(totalSize % packetSize != 0) {
            ++packetCount;
        }

        // Past 40 packets the count is pinned and the size grows instead: 50000 bytes at 1024
        // would need 49 packets, so they become 40 packets of (50000+39)/40 = 1250 bytes.
        if(packetCount > 40) {
            packetCount = 40;
            packetSize = (totalSize + packetCount - 1) / packetCount;
        }

        frameHeader.isIFrame = 0;
        // Only frames with zero flags can be marked. The check reads five bytes at absolute
        // indexes, so the payload position that the copies below rely on is not moved.
        if(frameHeader.flags == 0 && frameHeader.payload.get(0) == 0 && frameHeader.payload.get(1) == 0 && frameHeader.payload.get(2) == 0 && frameHeader.payload.get(3) == 1
                && frameHeader.payload.get(4) == 33) {
            frameHeader.isIFrame = 1;
        }


        FecBuffer fecBuffer = VideoEngine.getController().getStream();
        if(fecBuffer == null) {
            Logger.warn("yy-videoencoder", "video sdk already stopped, ignore encoded frame.");
            return;
        }

        fecBuffer.frameBegin(frameHeader);
        fecBuffer.recover();
        if(fecBuffer.getOutputCount() > 0) {
            for(int i = 0; i < fecBuffer.getOutputCount(); ++i) {
                this.sendPacket(fecBuffer.output[i]);
            }
        }

        int sendCount = fecBuffer.selectHandler(packetCount);
        // The FEC buffer may change the count. With 1000 bytes, 8 fragments and 128-byte packets,
        // 1000/8 = 125 is below 128 and becomes 126: the first fragment takes 122 bytes, six
        // middle ones take 126 each, and the last takes the remaining 118.
        int chunkSize = totalSize / sendCount;
        if(sendCount > 1 && chunkSize < packetSize) {
            ++chunkSize;
        }

        if(this.buffer.length < totalSize) {
            this.buffer = new byte[totalSize];
        }

        byte fragIndex = 0;
        int packetIndex = 0;
        while(packetIndex < sendCount) {
            // The counter steps by 2 before it is used, so session ids run 2, 4, ... 65534, then
            // wrap to 0.
            if((this.seq += 2) > 65535) {
                this.seq = 0;
            }

            ProtoPacket packet = new ProtoPacket();
            packet.version = 1;
            packet.setType(frameHeader.type);
            if(VideoEngine.getController().isP2pEnabled()) {
                packet.setSeq(VideoEngine.getChannel().channelId);
            }

            packet.sessionId = ((short)this.seq);
            packet.timestamp = frameHeader.seq;
            packet.header = frameHeader.flags;
            if(frameHeader.isIFrame != 0) {
                packet.markHasExt();
            }

            // Fragment indexes start at 0, and only the last fragment is marked extended; a
            // single-fragment frame gets neither.
            if(sendCount > 1) {
                packet.setAckFlags(fragIndex);
                if((++fragIndex) == sendCount) {
                    packet.markExtended();
                }
            }

            if(VideoEngine.getController().isP2pEnabled()) {
                packet.markAck();
            }

            if(VideoEngine.muted) {
                packet.markPresent();
            }

            packet.setAckTime(((int)SystemClock.uptimeMillis()));
            // Every chunk is copied through the shared buffer, which is grown to fit the frame.
            if(packetIndex == 0) {
                // totalSize里多算了4字节，第一个包少取4字节
                frameHeader.payload.get(this.buffer, 0, chunkSize - 4);
                packet.raw = packet.serialize(this.buffer, chunkSize - 4, true, frameHeader.pts);
                packet.sent = true;
            }
            else if(packetIndex == sendCount - 1) {
                int remaining = frameHeader.payload.remaining();
                frameHeader.payload.get(this.buffer, 0, remaining);
                packet.raw = packet.serialize(this.buffer, remaining, false, frameHeader.pts);
                packet.resent = true;
            }
            else {
                frameHeader.payload.get(this.buffer, 0, chunkSize);
                packet.raw = packet.serialize(this.buffer, chunkSize, false, frameHeader.pts);
            }

            // A frame sent as one fragment took the first branch with chunkSize equal to
            // totalSize, so it copied the whole payload and is flagged as both first and last.
            if(sendCount == 1) {
                packet.sent = true;
                packet.resent = true;
            }

            fecBuffer.addPacket(packet);
            ++packetIndex;
        }

        fecBuffer.decode();
        int outIndex = 0;
        while(outIndex < fecBuffer.getOutputCount()) {
            this.sendPacket(fecBuffer.output[outIndex]);
            ++outIndex;
        }
    }

    /**
     * When the engine is active, the raw bytes go to the local player and sentCount is left
     * unchanged.
     */
    private void sendPacket(ProtoPacket packet) {
        if(VideoEngine.isActive()) {
            FrameTracker.instance.update(VideoEngine.player.getUid(), 0, 20);
            VideoEngine.player.onRawPacket(packet.raw);
            return;
        }

        VideoEngine.getController().pushPacket(packet);
        ++this.sentCount;
    }
}
