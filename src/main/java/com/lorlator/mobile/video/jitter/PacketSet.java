/*
 * Gathers the packets of one frame, indexed by their ack-flag byte, until a packet with an ext
 * value has set the last index and every index up to it is present. It then builds one
 * VideoFrameHeader from the first packet's header and the concatenated bodies, copied into a
 * buffer from bufferPool, and hands it to the FrameListener. Packet bodies go back to releasePool
 * whether a packet is rejected, duplicated or assembled. Each instance serves a single frame seq.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.pool.BufferPool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// ACK flags based, block based assembler
public class PacketSet {

    private int frameSeq;
    private int packetCount;
    private int capacity;
    private boolean hasLast;
    /**
     * lastIndex is meaningful only once hasLast is set; keyCount counts stored compressed packets
     * and becomes the frame's isIFrame value.
     */
    private int lastIndex, keyCount;
    private ProtoPacket[] packets;
    private FrameListener listener;

    private final BufferPool bufferPool, releasePool;

    /**
     * Starts with room for 20 packets; bufferPool supplies the assembled frame buffer, and
     * releasePool takes back packet bodies.
     */
    public PacketSet(int frameSeq, FrameListener listener, BufferPool buffers, BufferPool releases) {
        this.keyCount = 0;
        this.frameSeq = frameSeq;
        packets = new ProtoPacket[20]; // init to 20
        capacity = 20;
        packetCount = 0;
        hasLast = false;
        lastIndex = 0;
        this.listener = listener;
        bufferPool = buffers;
        releasePool = releases;
    }

    // Add new incoming packet to this frame. If packets contains same index, add
    // fail.
    // return true if successfully added. Otherwise, false.
    public final boolean addPacket(ProtoPacket pkt) {
        assert pkt.hasAckFlags();

        // The ack-flag byte is the packet's position in the frame; a negative byte cannot index
        // the array, so the packet is discarded.
        final byte index = pkt.getAckFlags();
        if (index < 0) {
            Logger.warn("yy-jitter", "PacketSet drops packet with index = " + index);
            releasePool.giveBack(pkt.body);
            pkt.body = null;
            return false;
        }

        // The packet marked as last gives the last index of this frame.
        boolean success = true;
        // Any packet with an ext value sets the last index, even one that then turns out to be a
        // duplicate.
        if (pkt.hasExtValue()) {
            hasLast = true;
            lastIndex = index;
        }

        if (index >= capacity) {
            Logger.warn("yy-jitter", "PacketSet is not big enough: index = " + index);

            // Grows by at least 10 and enough to hold index; e.g. capacity 20 and index 35 give
            // 36.
            int nsl = Math.max(capacity + 10, index + 1);
            ProtoPacket[] ps = new ProtoPacket[nsl];
            System.arraycopy(packets, 0, ps, 0, capacity);
            capacity = nsl;
            packets = ps; // old pkt will be collected by gc.
        }

        // Returns true for a newly stored packet, even when it completes and assembles the frame;
        // a repeated index is rejected and its body returned.
        if (packets[index] == null) {
            packets[index] = pkt;
            packetCount++;
            if (pkt.isCompressed()) { // Compressed
                keyCount++;
            }
            // Completeness is checked only once the last index is known, and the listener may be
            // called from inside this call.
            if (hasLast) {
                notifyIfComplete();
            }
        } else {
            success = false;
            releasePool.giveBack(pkt.body);
            pkt.body = null; // clean it up, just in case.
        }
        return success;
    }

    public final int getFrameSeq() {
        return frameSeq;
    }

    // Release packets and contained buffers.
    public final void releasePackets() {
        // Skips the array walk when nothing is held; after assembly, only packets stored past
        // lastIndex are left here.
        if (packetCount > 0) {
            for (int i = 0; i < capacity; i++) {
                if (packets[i] != null) {
                    releasePool.giveBack(packets[i].body);
                    packets[i] = null;
                }
            }

            packetCount = 0;
        }
    }

    /**
     * Assembles only when indices 0 through lastIndex are all present; a null result from
     * assembleFrame means the frame was dropped and its packets were already released.
     */
    private void notifyIfComplete() {
        assert (lastIndex > 0);

        boolean complete = true;
        for (int i = 0; i <= lastIndex; i++) {
            if (packets[i] == null) {
                complete = false;
                break;
            }
        }
        if (complete) {
            if (listener != null) {
                VideoFrameHeader vfh = assembleFrame();
                if (vfh != null) {
                    listener.onFrameAssembled(frameSeq, vfh);
                }
            }
        }
    }

    private VideoFrameHeader assembleFrame() {
        assert (packetCount > 0 && hasLast);

        // Type, flags and the parsed flag of the whole frame come from packet 0.
        ProtoPacket fp = packets[0];
        byte type = fp.getType();
        VideoFrameHeader vfh = new VideoFrameHeader(frameSeq, type);
        vfh.flags = fp.header;
        vfh.parsed = fp.isMarkedHasExt();

        // total feeds only the size assertion below.
        int total = 0;
        for (int i = 0; i <= lastIndex; i++) {
            total += packets[i].body.limit();
        }
        assert total - 4 /* One integer for pts */< 56000; // just in case too big

        // Packet 0 must start with a 4-byte little-endian pts; reading it advances the position,
        // so the pts is not copied into the payload.
        if (packets[0].body.remaining() < 4) {
            Logger.warn("yy-jitter", "PacketSet drops frame without pts: seq = " + frameSeq);
            releasePackets();
            return null;
        }

        packets[0].body.order(ByteOrder.LITTLE_ENDIAN);
        vfh.pts = packets[0].body.getInt();

        // Bytes left to copy; e.g. bodies of 1200, 1200 and 500 bytes give 1196 + 1200 + 500 =
        // 2896 after the pts read.
        int needed = 0;
        for (int i = 0; i <= lastIndex; i++) {
            needed += packets[i].body.remaining();
        }

		ByteBuffer bufFrame = bufferPool.borrow();
        // bufFrame is not re-allocated; frames larger than it are dropped
        if (bufFrame.remaining() < needed) {
            Logger.warn("yy-jitter", "PacketSet frame too big: size = " + needed);
            bufferPool.giveBack(bufFrame);
            releasePackets();
            return null;
        }
        // Each body is rewound before it is given back; packet 0's body keeps its little-endian
        // byte order.
        for (int i = 0; i <= lastIndex; i++) {
            bufFrame.put(packets[i].body); // Copy content
            packets[i].body.rewind();

            // Release those packets at the very same time.
            releasePool.giveBack(packets[i].body);
            packets[i] = null;
        }
        // Subtracts the copied packets, so releasePackets only frees any stored beyond lastIndex.
        packetCount -= lastIndex + 1;
        releasePackets();

        // Flip makes the copied bytes readable from position 0.
        bufFrame.flip();

        vfh.payload = bufFrame;
        // isIFrame receives the count of compressed packets, not a flag.
        vfh.isIFrame = keyCount;
        return vfh;
    }
}
