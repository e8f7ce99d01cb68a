/*
 * Takes incoming video packets: a packet without ack flags is a whole frame and goes straight to
 * the sink, while the rest are grouped by frame seq into PacketSets that call back into
 * onFrameAssembled when complete. checkSeqWindow keeps accepted frame seqs within a tracked
 * minSeq..maxSeq range: it drops packets too far behind, resets everything on a large jump, and
 * releases sets more than 50 behind the newest seq. Counters record received packets, set count,
 * and the bytes and compressed count of packets accepted for frames not recently assembled.
 */
package com.lorlator.mobile.video.jitter;

import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.packet.ProtoPacket;
import com.lorlator.mobile.video.pool.BufferPool;

import java.util.TreeSet;

public final class VideoJitterBuffer implements FrameListener {

    private int receivedCount; // received packet count.
    private long bytesReceived; // received size on this circuit.
    private int assembledCount; // assembled packet count.
    private int keyFrameCount; // assembled compressed packet count.
    /**
     * Number of PacketSets in packetSets; it rises on creation and falls on assembly, eviction or
     * reset.
     */
    private int setCount;

    /**
     * Bounds of accepted frame seqs; 0 and 0 together mean no seq has been seen yet.
     */
    private int minSeq;
    private int maxSeq;

    private FrameQueue sink;
    private BufferPool bufferPool, releasePool;
    private TreeSet<Integer> recentFrameSeqs; // Recently assembled frame seqs.
    private TreeSet<Integer> completedSeqs; // Seqs of pending type-1 frames.
    private SparseArray<PacketSet> packetSets; // collect packets to assemble

    /**
     * Create a new video jitter buffer that will hand assembled frames to sink.
     */
    public VideoJitterBuffer(FrameQueue sink, BufferPool bufferPool, BufferPool releasePool) {
        assembledCount = 0;
        keyFrameCount = 0;
        recentFrameSeqs = new TreeSet<Integer>();
        packetSets = new SparseArray<PacketSet>();
        setCount = 0;

        minSeq = 0;
        maxSeq = 0;

        this.sink = sink;
        this.bufferPool = bufferPool;
        this.releasePool = releasePool;

        receivedCount = 0;
        bytesReceived = 0;
        completedSeqs = new TreeSet<Integer>();
    }

    public final int getReceivedCount() {
        return receivedCount;
    }

    public final long getBytesReceived() {
        return bytesReceived;
    }

    public final int getAssembledCount() {
        return assembledCount;
    }

    public final int getKeyFrameCount() {
        return keyFrameCount;
    }

    public final int getSetCount() {
        return setCount;
    }

    /**
     * Every packet body is either copied and returned to releasePool here or handed to a
     * PacketSet, which returns it later.
     */
    public final void onPacket(ProtoPacket pkt) {
        int pktLen = pkt.body.limit();
        PacketSet p;
        int frameSeq = 0;
        boolean assembled = false, exist = false;

        if (!pkt.hasAckFlags()) { // One whole packet
            // The whole body is copied into a borrowed buffer, then rewound and returned; the
            // frame counts as one received packet.
            VideoFrameHeader vfh = new VideoFrameHeader(pkt);
            vfh.payload = bufferPool.borrow();
            vfh.payload.put(pkt.body);
            vfh.payload.flip();

            pkt.body.rewind();
            releasePool.giveBack(pkt.body);

            sink.offerFrame(vfh);
            // One packet one frame
            receivedCount++;
        } else {
            // For ack-flagged packets, the timestamp field carries the frame seq.
            frameSeq = pkt.timestamp; // frame sequence in this case.
            if (checkSeqWindow(frameSeq)) {

                // A recently assembled frame's set has been removed, so a late packet of it opens
                // a new set here; exist keeps such packets out of the counters below.
                exist = recentFrameSeqs.contains(frameSeq);

                receivedCount++;
                assembled = false;

                // A new frame seq gets a PacketSet; a type-1 seq is also recorded in completedSeqs
                // until it is assembled or evicted.
                if (packetSets.indexOfKey(frameSeq) < 0) {
                    p = new PacketSet(frameSeq, this, bufferPool, releasePool);
                    assembled = p.addPacket(pkt);
                    packetSets.append(frameSeq, p);
                    setCount++;
                    if (pkt.getType() == 1) {
                        synchronized (completedSeqs) {
                            completedSeqs.add(frameSeq);
                        }
                    }
                } else {
                    p = packetSets.get(frameSeq);
                    assembled = p.addPacket(pkt);
                }

                // assembled holds whether addPacket accepted the packet, not whether the frame
                // finished.
                if (assembled && !exist) {
                    assembledCount++;
                    bytesReceived += pktLen;

                    if (pkt.isCompressed()) { // Compressed
                        keyFrameCount++;
                    }
                } else {
                    if (!pkt.isCompressed()) {
                        Logger.debug("yy-resend", "not calculate normal packet??? seq " + (int) pkt.sessionId + ", frameseq " + pkt.timestamp + ", assembled " + exist + ", exist " + assembled);
                    }
                }
            } else {
                // A packet outside the window is not kept, so its body goes straight back.
                releasePool.giveBack(pkt.body);
            }
        }
    }

    // ensure that video packet order is not all dislocated.
    private boolean checkSeqWindow(int seq) {
        // Returns false only for a seq 11 to 200 below minSeq. A seq more than 200 outside the
        // range on either side resets all sets and flushes the sink, then starts a new range at
        // that seq and accepts it.
        boolean reset = false;
        boolean pass = true;
        if ((minSeq - seq) > 200 || (seq - maxSeq) > 200) {
            Logger.warn("yy-jitter", "[sortcache]reset JB:old=(" + minSeq + "," + maxSeq + "),new=" + seq);
            reset = true;
        } else if ((minSeq - seq) > 10) {
            Logger.warn("yy-jitter", "[sortcache]drop:min=" + minSeq + ",new=" + seq);
            pass = false;
        }

        if (reset) {
            reset();
            maxSeq = seq;
            minSeq = seq;
            sink.flush(); // When reset, flush the sink as well.
        } else if (pass) {
            if (minSeq == 0 && maxSeq == 0) {
                maxSeq = seq;
                minSeq = seq;
            } else {
                if (seq < minSeq) {
                    minSeq = seq;
                } else if (seq > maxSeq) {
                    maxSeq = seq;
                }

                // Caps the range at 50: e.g. minSeq 100 and maxSeq 160 give newMin 110, so sets
                // 100 to 109 are released and forgotten.
                if ((maxSeq - minSeq) > 50) {
                    int newMin = maxSeq - 50;
                    for (int i = minSeq; i < newMin; i++) {
                        PacketSet s = packetSets.get(i);
                        if (s != null) {
                            packetSets.remove(i);
                            setCount--;
                            synchronized (completedSeqs) {
                                completedSeqs.remove(s.getFrameSeq());
                            }
                            s.releasePackets();
                        }
                    }
                    minSeq = newMin;
                }
            }
        }
        return pass;
    }

    /**
     * Releases every pending set's packets and forgets all sets; minSeq and maxSeq return to the
     * unset 0,0 state.
     */
    private void reset() {
        maxSeq = 0;
        minSeq = 0;

        int ssize = packetSets.size();
        for (int i = 0; i < ssize; i++) {
            PacketSet p = packetSets.valueAt(i);
            if (p != null) {
                p.releasePackets();
            }
        }
        packetSets.clear();
        setCount = 0;

        synchronized (completedSeqs) {
            completedSeqs.clear();
        }
    }

    /**
     * Called by a PacketSet from within addPacket: removes the set, keeps the seq among the last
     * 30 assembled by evicting the smallest first, and forwards the frame to the sink.
     */
    @Override
    public final void onFrameAssembled(int frameSeq, VideoFrameHeader vfh) {
        packetSets.remove(frameSeq);
        setCount--;

        if (recentFrameSeqs.size() >= 30) {
            recentFrameSeqs.remove(recentFrameSeqs.first());
        }
        recentFrameSeqs.add(frameSeq);

        if (vfh.type == 1) {
            synchronized (completedSeqs) {
                completedSeqs.remove(frameSeq);
            }
        }
        sink.offerFrame(vfh);
    }
}
