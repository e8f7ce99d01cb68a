/*
 * Reassembles a received voice stream and rebuilds lost packets from RS packets. receive is the
 * entry point: plain packets go into a 400-entry ring placed by sequence/2 relative to the head,
 * while RS packets are parked in rsSeats by their own sequence, together with the data sequences
 * they cover. When a seat or a newly arrived packet may complete a group, restoreSeat counts
 * received and missing members. When the RS packets exactly cover the gaps, decodeRsPackets runs
 * RSManager and hands the rebuilt packets to the player. Slots and seats point at each other
 * through waitingSeqs and dataSeqs, so evictions go through reset or releaseSeat, and popHead
 * feeds the counters that computeStats turns into rates.
 */
package com.lorlator.mobile.audio.rsgen;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.AudioPlayer;
import com.lorlator.mobile.mediasdk.VoicePacket;
import com.lorlator.mobile.rs.FrameSeqInfo;
import com.lorlator.mobile.rs.RSManager;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.stat.BoundedCache;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

public final class RsRecvQueue {
    /**
     * Ring capacity; the literal 400 used throughout the class must stay equal to it.
     */
    private static final int MAX_CACHED_DATA = 400;
    RSManager rsManager;
    private AudioPlayer player = null;
    /**
     * Six working buffers for one decode: received data first, then the extra check buffers, then
     * RS payloads, each padded to the group's payload length.
     */
    private byte[][] restoreBuffers = new byte[6][1024];
    /**
     * Decoder output, indexed by the missing packet's position in the group.
     */
    private byte[][] rsOutBuffers = new byte[6][1024];
    /**
     * Bitmaps carried by extended RS headers, one per RS index 0..3; a count of 0 means that RS
     * packet sent none.
     */
    private int[] rsBitMapCounts = new int[4];
    private short[][] rsBitMaps = new short[4][32];
    private int lostCount = 0;
    private int totalCount = 0;
    private int normalCount = 0;
    private int restoredCount = 0;
    private int resendCount = 0;
    /**
     * Counts of loss runs of length 1 to 4, and 5 or more in the last bucket, filled by popHead.
     */
    private int[] lossRunHistogram = new int[5];
    private short currentLossRun = 0;
    private boolean inLossRun = false;
    private BoundedCache statsQueue = new BoundedCache(5, new FloatVector4(), new FloatVector4());
    /**
     * Counter values at the previous computeStats call; rates are taken over the difference.
     */
    private int prevTotal = 0;
    private int prevLost = 0;
    private int prevRestored = 0;
    private int prevResend = 0;
    private float totalRate = 0.0f;
    private float lossRate = 0.0f;
    private float restoredRate = 0.0f;
    private float resendRate = 0.0f;
    /**
     * Receive ring: entry (headIndex + k) % 400 holds sequence headSeq + 2k.
     */
    private RecvPacketSlot[] slots = new RecvPacketSlot[MAX_CACHED_DATA];
    /**
     * RS seats indexed by RS sequence % 400, independent of the ring head; a new seat at an
     * occupied index evicts the older one.
     */
    RsSeat[] rsSeats = new RsSeat[MAX_CACHED_DATA];
    private int headIndex = 0;
    private int queueSize = 0;
    private int headSeq = 0;
    private boolean headInited = false;
    /**
     * wrapSeq keeps the low 31 bits of a difference, so a sequence just behind the head yields a
     * huge distance; distances at or above maxGap are treated as behind and rejected.
     */
    private int seqMask = Integer.MAX_VALUE;
    private int maxGap = 1073741324;
    private int popCount = 0;
    /**
     * Oldest data sequence still accepted, set from the player position by the periodic cleanup;
     * -1 until then, which admits any non-negative sequence.
     */
    private int minValidSeq = -1;
    /**
     * -1 means receive has not run yet; the first call only stamps the time.
     */
    private long lastCleanTime = -1;

    public RsRecvQueue(AudioPlayer player2) {
        this.rsManager = new RSManager();
        for (int i = 0; i < this.restoreBuffers.length; i++) {
            this.restoreBuffers[i] = new byte[1024];
        }
        for (int i2 = 0; i2 < this.rsOutBuffers.length; i2++) {
            this.rsOutBuffers[i2] = new byte[1024];
        }
        for (int i3 = 0; i3 < this.rsBitMaps.length; i3++) {
            this.rsBitMaps[i3] = new short[32];
        }
        this.player = player2;
    }

    public final void close() {
        this.rsManager.release();
    }

    /**
     * Drains the ring through popHead, so counters and seat releases run per slot, then zeroes
     * head state and counters. prevTotal and the other baselines are kept, so the next
     * computeStats sees a negative delta and only resyncs.
     */
    public final void resetQueue() {
        if (!this.headInited) {
            Logger.debug("yy-audiorsrecv", "RSRecv no need to reset");
            return;
        }
        while (popHead()) {
            Logger.debug("yy-audiorsrecv", "reset,popHead");
        }
        this.headIndex = 0;
        this.queueSize = 0;
        this.headSeq = 0;
        this.headInited = false;
        this.lostCount = 0;
        this.totalCount = 0;
        this.normalCount = 0;
        this.restoredCount = 0;
        this.resendCount = 0;
        Logger.info("yy-audiorsrecv", "rs recv has been reset");
    }

    public final void pushStat(FloatVector4 stat) {
        this.statsQueue.add(stat);
    }

    /**
     * Reads y, which computeStats fills with the loss percentage, from the stats cache and
     * truncates it to int; 0 when the cache yields null.
     */
    public final int pollLossRate() {
        FloatVector4 stat = (FloatVector4) this.statsQueue.get();
        if (stat != null) {
            return (int) stat.y;
        }
        return 0;
    }

    /**
     * Rates over the packets popped since the previous call. A negative delta (as after
     * resetQueue) or one above 1000 only resyncs the baselines and returns null. Example: 200
     * popped, 4 lost, 6 restored and 0 resent give loss 2%, total 5%, restored 60% and resend 0%.
     */
    public final FloatVector4 computeStats() {
        FloatVector4 ret = null;
        int total = this.totalCount;
        int lost = this.lostCount;
        int restored = this.restoredCount;
        int resend = this.resendCount;
        int deltaTotal = total - this.prevTotal;
        int deltaLost = lost - this.prevLost;
        if (deltaTotal < 0 || deltaTotal > 1000) {
            this.prevTotal = total;
            this.prevLost = lost;
            this.prevRestored = restored;
            this.prevResend = resend;
            Logger.debug("yy-audiorsrecv", "reset preTotal");
        } else {
            ret = new FloatVector4();
            if (deltaTotal != 0) {
                this.lossRate = (((float) deltaLost) * 100.0f) / ((float) deltaTotal);
            } else {
                this.lossRate = 0.0f;
            }
            int deltaRestored = restored - this.prevRestored;
            int deltaResend = resend - this.prevResend;
            // Packets that did not arrive as plain data: lost, rebuilt or resent; the restored and
            // resend rates are shares of this sum.
            int deltaPack = deltaLost + deltaRestored + deltaResend;
            if (deltaTotal != 0) {
                this.totalRate = (((float) deltaPack) * 100.0f) / ((float) deltaTotal);
            } else {
                this.totalRate = 0.0f;
            }
            if (deltaPack != 0) {
                this.restoredRate = (((float) deltaRestored) * 100.0f) / ((float) deltaPack);
                this.resendRate = (((float) deltaResend) * 100.0f) / ((float) deltaPack);
            } else {
                this.restoredRate = 0.0f;
                this.resendRate = 0.0f;
            }
            this.prevTotal = total;
            this.prevLost = lost;
            this.prevRestored = restored;
            this.prevResend = resend;
            // w carries the resend rate and z the restored rate.
            ret.x = this.totalRate;
            ret.y = this.lossRate;
            ret.w = this.resendRate;
            ret.z = this.restoredRate;
        }
        return ret;
    }

    /**
     * a - MIN_VALUE flips the sign bit and the mask clears it, so the result is a & 0x7FFFFFFF.
     * Example: head 100 and seq 98 give -2, wrapped to 2147483646, so the distance is 1073741823,
     * above maxGap.
     */
    private int wrapSeq(int a) {
        return this.seqMask & (a - Integer.MIN_VALUE);
    }

    /**
     * Advances a ring index, wrapping 399 to 0.
     */
    private static int nextIndex(int idx) {
        int nidx = idx + 1;
        if (nidx == 400) {
            return 0;
        }
        return nidx;
    }

    private boolean isQueueEmpty() {
        return this.queueSize <= 0;
    }

    /**
     * Drops the head entry: classifies it for the counters, tracks the loss run, resets the slot
     * (releasing seats waiting on it) and advances headIndex, headSeq and size. Returns false on
     * an empty ring, which ends the callers' pop loops.
     */
    private boolean popHead() {
        if (isQueueEmpty()) {
            return false;
        }
        this.totalCount++;
        if (this.slots[this.headIndex] == null || !this.slots[this.headIndex].filled) {
            this.lostCount++;
        } else if (this.slots[this.headIndex].dataCount > 0) {
            this.normalCount++;
        } else if (this.slots[this.headIndex].rsCount > 0) {
            this.restoredCount++;
        } else if (this.slots[this.headIndex].resendCount > 0) {
            this.resendCount++;
        }
        // Only plain data ends a run, so rebuilt and resent packets lengthen it. Example: three
        // pops without data followed by one with data add 1 to lossRunHistogram[2]; runs over 5
        // land in [4].
        if (this.slots[this.headIndex] != null && this.slots[this.headIndex].dataCount != 0) {
            if (this.currentLossRun > 0) {
                if (this.currentLossRun > 5) {
                    this.currentLossRun = 5;
                }
                this.lossRunHistogram[this.currentLossRun - 1] = this.lossRunHistogram[this.currentLossRun - 1] + 1;
            }
            this.inLossRun = false;
            this.currentLossRun = 0;
        } else {
            if (!this.inLossRun) {
                this.inLossRun = true;
            }
            this.currentLossRun = (short) (this.currentLossRun + 1);
        }
        this.popCount++;
        if (this.popCount % 100 == 0) {
            Logger.debug("yy-audiorsrecv", "static:total=" + this.totalCount + ",normal=" + this.normalCount
                    + ",loss=" + this.lostCount + ",restored=" + this.restoredCount + ",resend=" + this.resendCount);
        }
        if (this.slots[this.headIndex] != null) {
            this.slots[this.headIndex].reset();
        }
        this.headIndex = nextIndex(this.headIndex);
        // Sequences in the ring are spaced by 2, so the head sequence advances by 2 per pop.
        this.headSeq = wrapSeq(this.headSeq + 2);
        this.queueSize--;
        return true;
    }

    /**
     * Maps a data sequence to a ring index, growing queueSize to cover it; -1 when it lies behind
     * the head. The first call anchors the head at (seq/2) % 400. Example: headSeq 100 at index 10
     * and seq 106 give distance 3 and index 13.
     */
    private int allocSlot(int seq) {
        int idx;
        if (!this.headInited) {
            this.headIndex = (seq / 2) % 400;
            if (this.headIndex < 0) {
                this.headIndex += 400;
            }
            idx = this.headIndex;
            this.headSeq = seq;
            this.queueSize++;
            Logger.debug("yy-audiorsrecv", "first packet,seq=" + seq + ",head=" + this.headIndex + ",size=" + this.queueSize);
            this.headInited = true;
        } else {
            int distance = wrapSeq(seq - this.headSeq) / 2;
            if (distance >= this.maxGap) {
                idx = -1;
            } else {
                // Too far ahead: pop until the new sequence fits as the last entry. Example:
                // headSeq 0 and seq 800 give distance 400, so one pop, then headSeq 2.
                if (distance >= 400) {
                    int ncount = 0;
                    while (true) {
                        // all wanted pops done: nothing left to add as lost
                        if (ncount >= (distance + 1) - 400) {
                            ncount = distance - 400;
                            break;
                        }
                        // An empty ring stops popping early; the shortfall is then counted below.
                        if (!popHead()) {
                            break;
                        }
                        ncount++;
                    }
                    // Pops that could not happen are counted as lost and lengthen the loss run,
                    // unless the shortfall is 2000 or more.
                    if (ncount != distance - 400) {
                        int mark = distance - 400;
                        int gap = mark - ncount;
                        if (gap < 2000) {
                            this.totalCount += gap;
                            this.lostCount += gap;
                            if (!this.inLossRun) {
                                this.inLossRun = true;
                            }
                            this.currentLossRun = (short) (this.currentLossRun + gap);
                        } else {
                            Logger.debug("yy-audiorsrecv", "mark != gap-MAX_CACHED_DATA,distance=" + gap);
                        }
                    }
                    // Places seq at distance 399: (seq - (seq - 798)) / 2 = 399.
                    this.headSeq = wrapSeq((seq - 800) + 2);
                    distance = 399;
                }
                idx = (this.headIndex + distance) % 400;
                if (distance + 1 > this.queueSize) {
                    this.queueSize = distance + 1;
                }
            }
        }
        return idx;
    }

    /**
     * Looks up an existing ring index without moving the head; -1 before the first packet, or when
     * the sequence is behind the head or 400 or more entries ahead.
     */
    private int findSlot(int seq) {
        if (!this.headInited) {
            Logger.debug("yy-audiorsrecv", "checkInQueue:head not init");
            return -1;
        }
        int distance = wrapSeq(seq - this.headSeq) / 2;
        if (distance >= 400) {
            Logger.debug("yy-audiorsrecv", "checkInQueue:gap>=400,startSeq=" + this.headSeq + ",seq=" + seq);
            return -1;
        }
        return (this.headIndex + distance) % 400;
    }

    /**
     * Takes one incoming packet. Returns false for a duplicate data packet and for every RS
     * packet; other data packets, including ones dropped as too old or out of range, return true.
     */
    public final boolean receive(VoicePacket voicePacket) {
        boolean ret = true;
        boolean isRS = voicePacket.rsCoded;
        long timeNow = SystemClock.uptimeMillis();
        // At most every 500 ms, drop ring entries older than minValidSeq, the player's current
        // sequence minus 8, which is four packets back given the step of 2.
        if (this.lastCleanTime != -1) {
            if (this.lastCleanTime + 500 < timeNow) {
                int curPlaySeq = this.player.getCurPlaySeq();
                this.minValidSeq = 4;
                this.minValidSeq = curPlaySeq - (this.minValidSeq * 2);
                // Pruning only starts once that bound reaches 20000.
                if (this.minValidSeq >= 20000) {
                    int idx = this.headIndex;
                    int ncount = 0;
                    while (ncount < 400) {
                        if (isQueueEmpty()) {
                            break;
                        } else if (this.slots[idx] == null || !this.slots[idx].filled || this.slots[idx].seq == -1) {
                            idx = nextIndex(idx);
                            ncount++;
                        } else if (this.slots[idx].seq >= this.minValidSeq) {
                            break;
                        } else if (this.slots[idx].seq < this.minValidSeq) {
                            // Pop up to the stale entry, or until headSeq reaches the bound, then
                            // pop once more, which drops the stale entry itself when the head
                            // reached it.
                            while (this.headIndex != idx && this.headSeq < this.minValidSeq) {
                                if (!popHead()) {
                                    break;
                                }
                            }
                            if (popHead()) {
                                idx = this.headIndex;
                            }
                            ncount++;
                        }
                    }
                }
                this.lastCleanTime = timeNow;
            }
        } else {
            this.lastCleanTime = timeNow;
        }
        if (!isRS) {
            if (voicePacket.sequence < this.minValidSeq) {
                Logger.debug("yy-audiorsrecv", "recvNormal,too old,seq=" + voicePacket.sequence);
            } else {
                int idx2 = allocSlot(voicePacket.sequence);
                if (idx2 == -1) {
                    Logger.info("yy-audiorsrecv", "findInQueue,idx=-1, seq=" + voicePacket.sequence);
                } else {
                    if (this.slots[idx2] == null) {
                        this.slots[idx2] = new RecvPacketSlot(this, (byte) 0);
                    }
                    // Same sequence already stored: a duplicate, dropped.
                    if (this.slots[idx2].filled && this.slots[idx2].seq == voicePacket.sequence) {
                        if (VoicePacket.hasExtendedFec(voicePacket)) {
                            Logger.info("yy-audiorsrecv", "exist,resend,seq=" + voicePacket.sequence);
                        }
                        ret = false;
                    } else {
                        // The index now belongs to a different sequence; the old occupant is
                        // evicted along with the seats waiting on it.
                        if (this.slots[idx2].filled && this.slots[idx2].seq != voicePacket.sequence) {
                            Logger.info("yy-audiorsrecv", "idx=" + idx2 + ",need to clear,oldSeq=" + this.slots[idx2].seq + ",newSeq=" + voicePacket.sequence);
                            this.slots[idx2].reset();
                        }
                        RecvPacketSlot slot = this.slots[idx2];
                        // Records how the packet arrived: resent (extended FEC), marked (as the
                        // packets rebuilt by decodeRsPackets are), or plain.
                        if (VoicePacket.hasExtendedFec(voicePacket)) {
                            slot.resendCount++;
                        } else if (voicePacket.marked) {
                            slot.rsCount++;
                        } else {
                            slot.dataCount++;
                        }
                        slot.filled = true;
                        slot.payload = new byte[voicePacket.payload.length];
                        System.arraycopy(voicePacket.payload, 0, slot.payload, 0, voicePacket.payload.length);
                        slot.fecIndex = (byte) voicePacket.fragmentNum;
                        slot.fecFlag = voicePacket.firstFragment;
                        slot.seq = voicePacket.sequence;
                        // Only an unmarked arrival tries to complete the RS groups waiting on this
                        // slot.
                        if (!voicePacket.marked) {
                            tryRestoreSlot(idx2);
                        }
                    }
                }
            }
        } else {
            // An RS packet's timestamp carries the first data sequence it covers, the same value
            // addSeatSeqs starts from.
            int curSeq = voicePacket.timestamp;
            int idx3 = findSlot(curSeq);
            // The RS packet is ignored when that first slot is already marked rsRestored for the
            // same sequence; otherwise it is parked in a seat.
            if (idx3 == -1 || this.slots[idx3] == null || this.slots[idx3].payload == null || this.slots[idx3].seq != curSeq
                    || !this.slots[idx3].rsRestored) {
                RsSeat seat = null;
                FrameSeqInfo info = RSManager.unmarFrameSeq(voicePacket.fragmentIndex);
                int idx4 = toSlotIndex(info.seq);
                // The seat index comes from the RS packet's own sequence; any seat still in use
                // there is released first, even one with the same sequence.
                if (this.rsSeats[idx4] == null) {
                    seat = new RsSeat(this, (byte) 0);
                    this.rsSeats[idx4] = seat;
                } else if (this.rsSeats[idx4].seq != -1) {
                    Logger.info("yy-audiorsrecv", "rs seat is not enough org seq " + this.rsSeats[idx4].seq + ", new seq " + ((int) info.seq));
                    releaseSeat(this.rsSeats[idx4]);
                }
                this.rsSeats[idx4].seq = info.seq;
                this.rsSeats[idx4].rsPacket = voicePacket;
                addSeatSeqs(this.rsSeats[idx4], info);
                ret = false;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Non-negative remainder of seq mod 400; for example -3 maps to 397.
     */
    static int toSlotIndex(int seq) {
        int slotIndex = seq % 400;
        if (slotIndex < 0) {
            return slotIndex + 400;
        }
        return slotIndex;
    }

    /**
     * Expands the RS packet into the data sequences it covers: calcPackNum(midByte) entries
     * starting at its timestamp, in steps of 2, with 20000 used once the next value overflows.
     * Then tries a restore right away.
     */
    private void addSeatSeqs(RsSeat seat, FrameSeqInfo info) {
        if (seat.rsPacket != null) {
            int puckNum = RSManager.calcPackNum(info.midByte);
            int cseq = seat.rsPacket.timestamp;
            for (int idx = 0; idx < puckNum; idx++) {
                int next = cseq + 2;
                if (next < 0) {
                    next = 20000;
                }
                seat.dataSeqs.add(Integer.valueOf(cseq));
                cseq = next;
            }
            restoreSeat(seat, false, null);
        }
    }

    /**
     * Called after plain data fills a slot. The first waiting seat still present runs restoreSeat
     * with the whole waiting set as the RS packets to use; seats already gone are logged and
     * skipped.
     */
    private void tryRestoreSlot(int idx) {
        if (!this.slots[idx].waitingSeqs.isEmpty()) {
            Object[] seqs = this.slots[idx].waitingSeqs.toArray();
            for (int ii = 0; ii < seqs.length; ii++) {
                int key = ((Integer) seqs[ii]).intValue();
                int keyIndex = toSlotIndex(key);
                if (this.rsSeats[keyIndex] == null || this.rsSeats[keyIndex].seq != key) {
                    Logger.error("yy-audiorsrecv", "check normal data seq " + this.slots[idx].seq + ",rs has been removed " + key);
                } else {
                    restoreSeat(this.rsSeats[keyIndex], true, seqs);
                    return;
                }
            }
        }
    }

    /**
     * Gathers the seat's group, which must be at most six data sequences, all inside the ring. If
     * every member was received, the group is marked done and its seats are freed. If received
     * members plus available RS packets equal the group size, it decodes. Otherwise, on a first
     * pass, it registers the seat on every slot of the group to wait for more data.
     */
    private void restoreSeat(RsSeat seat, boolean passSeqs, Object[] cseqs) {
        Object[] waitingSeqs;
        RestoreContext ctx = new RestoreContext(this, (byte) 0);
        int recvCount = 0;
        int missCount = 0;
        int restoreCount = 0;
        // lastIndex is the first member's slot; rsRestored on it makes receive ignore further RS
        // packets for the group.
        int lastIndex = -1;
        TreeSet seqs = null;
        Iterator it = seat.dataSeqs.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            int key = ((Integer) it.next()).intValue();
            int idx = findSlot(key);
            if (idx == -1) {
                Logger.debug("yy-audiorsrecv", "packet " + key + " is over queue but rspacket " + (65535 & seat.rsPacket.fragmentIndex) + " refers ");
                return;
            }
            if (restoreCount >= ctx.packetIdx.length) {
                Logger.info("yy-audiorsrecv", "rs packet " + (65535 & seat.rsPacket.fragmentIndex) + " refers too many packets");
                return;
            }
            restoreCount++;
            ctx.packetIdx[restoreCount - 1] = idx;
            if (restoreCount == 1) {
                lastIndex = idx;
            }
            if (this.slots[idx] == null) {
                this.slots[idx] = new RecvPacketSlot(this, (byte) 0);
            }
            // The first member already waiting lends its live TreeSet, so this seat joins the
            // other seats of the same group and all of them count toward the decode.
            if (!passSeqs && seqs == null && !this.slots[idx].waitingSeqs.isEmpty()) {
                seqs = this.slots[idx].waitingSeqs;
                seqs.add(Integer.valueOf(seat.seq));
            }
            // Missing members record their position and sequence for decodeRsPackets to rebuild.
            if (!this.slots[idx].filled || this.slots[idx].seq != key) {
                ctx.receivedFlags[restoreCount - 1] = false;
                ctx.recoverIdx[missCount] = restoreCount - 1;
                ctx.recoverSeq[missCount] = key;
                missCount++;
            } else {
                ctx.receivedFlags[restoreCount - 1] = true;
                recvCount++;
                if (this.slots[idx].payload == null) {
                    Logger.info("yy-audiorsrecv", "packet " + key + " is removed but rs " + (65535 & seat.rsPacket.fragmentIndex) + " refers ");
                    return;
                }
            }
        }
        if (!passSeqs && seqs == null) {
            seqs = new TreeSet();
            seqs.add(Integer.valueOf(seat.seq));
        }
        if (!passSeqs) {
            waitingSeqs = seqs.toArray();
        } else {
            waitingSeqs = cseqs;
        }
        if (recvCount == restoreCount) {
            if (lastIndex != -1 && this.slots[lastIndex] != null) {
                this.slots[lastIndex].rsRestored = true;
            }
            if (waitingSeqs.length != 0) {
                releaseSeqs(waitingSeqs);
            }
        } else if (waitingSeqs.length + recvCount == restoreCount) {
            RsHeader header = new RsHeader();
            // Header fields come from the payload, except seq, codec (bits 16-23 of
            // fragmentIndex), extra and profile, which are taken from the RS packet itself.
            header.readFrom(seat.rsPacket.payload, restoreCount);
            header.seq = seat.rsPacket.sequence;
            header.codec = (byte) ((seat.rsPacket.fragmentIndex >> 16) & 255);
            header.extra = seat.rsPacket.sender;
            header.profile = (short) seat.rsPacket.codecType;
            ctx.recvCount = recvCount;
            ctx.missingCount = waitingSeqs.length;
            if (decodeRsPackets(ctx, waitingSeqs, header)) {
                if (lastIndex != -1 && this.slots[lastIndex] != null) {
                    this.slots[lastIndex].rsRestored = true;
                }
            } else {
                Logger.info("yy-audiorsrecv", "restorePackets fail");
            }
            if (waitingSeqs.length != 0) {
                releaseSeqs(waitingSeqs);
            }
        } else if (!passSeqs) {
            for (int ii = 0; ii < restoreCount; ii++) {
                this.slots[ctx.packetIdx[ii]].waitingSeqs.add(Integer.valueOf(seat.seq));
            }
        }
    }

    /**
     * Lays out received data, the extra check buffers and RS payloads in restoreBuffers, then runs
     * RSManager. It then parses each rebuilt buffer into a marked VoicePacket and passes it to the
     * player. Returns false at the first inconsistent header, count or rebuilt packet.
     */
    private boolean decodeRsPackets(RestoreContext ctx, Object[] waitingSeqs, RsHeader header) {
        int datas = header.packetCount;
        int misses = ctx.missingCount;
        int orgPayloadLen = header.payloadLen;
        if (orgPayloadLen % 2 != 0) {
            Logger.error("yy-audiorsrecv", "decodeLength%2 != 0");
            return false;
        }
        // datas may not exceed six positions, and the length must fit the 1024-byte buffers.
        if (datas < 0 || datas > ctx.receivedFlags.length || orgPayloadLen < 0 || orgPayloadLen > this.restoreBuffers[0].length
                || orgPayloadLen > this.rsOutBuffers[0].length) {
            Logger.error("yy-audiorsrecv", "RSRecv,invalid header,datas=" + datas + ",decodeLength=" + orgPayloadLen);
            return false;
        }
        int[] recvLen = new int[6];
        int[] padLen = new int[6];
        int recvpack = 0;
        boolean ret = true;
        int xx = 0;
        while (true) {
            if (xx < datas) {
                if (ctx.receivedFlags[xx]) {
                    int slotIndex = ctx.packetIdx[xx];
                    if (this.slots[slotIndex].payload == null || this.slots[slotIndex].seq == -1) {
                        Logger.error("yy-audiorsrecv", "RSGen:restorePackets,recv payload exception");
                        ret = false;
                        break;
                    }
                    // Each received packet is re-serialized by buildHeaderBytes from its fragment
                    // fields and payload before it is used as decoder input.
                    byte[] raw = AudioRsGenerator.buildHeaderBytes(this.slots[slotIndex].fecIndex, this.slots[slotIndex].payload, this.slots[slotIndex].payload.length, null, 0, this.slots[slotIndex].fecFlag);
                    if (raw.length > this.restoreBuffers[recvpack].length) {
                        Logger.error("yy-audiorsrecv", "RSGen:restorePackets,recv payload too long");
                        ret = false;
                        break;
                    }
                    System.arraycopy(raw, 0, this.restoreBuffers[recvpack], 0, raw.length);
                    recvLen[recvpack] = raw.length;
                    padLen[recvpack] = orgPayloadLen - recvLen[recvpack];
                    recvpack++;
                }
                xx++;
            } else {
                break;
            }
        }
        // recvpack must equal the received count; each buffer is then padded with byte -1 up to
        // the group's payload length.
        if (ret) {
            if (recvpack != ctx.recvCount) {
                Logger.info("yy-audiorsrecv", "procRecvPack,error");
                ret = false;
            } else {
                for (int xx2 = 0; xx2 < recvpack; xx2++) {
                    for (int yy = 0; yy < padLen[xx2]; yy++) {
                        this.restoreBuffers[xx2][recvLen[xx2] + yy] = -1;
                    }
                }
            }
        }
        if (!ret) {
            Logger.info("yy-audiorsrecv", "RSRecv: procRecvPack error");
            return false;
        }
        // ret2 is the number of extra buffers, all filled with byte -1, placed after the received
        // ones; -1 signals an error.
        int ret2 = RSManager.check(datas, header.codec);
        if (ret2 == -1) {
            Logger.info("yy-audiorsrecv", "RSRecv,check error");
            return false;
        }
        // The six buffers must hold datas plus ret2, and received plus missing may not exceed the
        // group size.
        if (ret2 < 0 || datas + ret2 > this.restoreBuffers.length || ctx.recvCount + misses > datas) {
            Logger.info("yy-audiorsrecv", "RSRecv,packet count error");
            return false;
        }
        if (ret2 != 0) {
            int pstart = recvpack;
            for (int x = 0; x < ret2; x++) {
                Arrays.fill(this.restoreBuffers[x + pstart], 0, orgPayloadLen, (byte) -1);
            }
        }
        int[] extraArray = new int[waitingSeqs.length];
        // RS payloads are stored after the received and ret2 buffers.
        int storePos = ctx.recvCount + ret2;
        for (int xx3 = 0; xx3 < 4; xx3++) {
            this.rsBitMapCounts[xx3] = 0;
            Arrays.fill(this.rsBitMaps[xx3], (short) 0);
        }
        int idx = 0;
        while (true) {
            if (idx >= waitingSeqs.length) {
                break;
            }
            int key = ((Integer) waitingSeqs[idx]).intValue();
            int keyIndex = toSlotIndex(key);
            if (this.rsSeats[keyIndex] == null || this.rsSeats[keyIndex].seq != key) {
                Logger.error("yy-audiorsrecv", "RSGen:restorePackets,rss exception");
                ret = false;
                break;
            }
            RsHeader rsHdr = new RsHeader();
            byte[] rsPayload = this.rsSeats[keyIndex].rsPacket.payload;
            rsHdr.readFrom(rsPayload, datas);
            // Bits 24-31 of fragmentIndex give the RS packet's decoder position after the data and
            // ret2 buffers, and its bitmap slot; the value must be below 4.
            int extraV = (this.rsSeats[keyIndex].rsPacket.fragmentIndex >> 24) & 255;
            if (rsPayload == null || rsHdr.headSize < 0 || rsHdr.payloadLen < 0
                    || rsHdr.payloadLen > this.restoreBuffers[idx + storePos].length
                    || rsHdr.headSize > rsPayload.length - rsHdr.payloadLen
                    || extraV >= this.rsBitMapCounts.length) {
                Logger.error("yy-audiorsrecv", "RSGen:restorePackets,rs header exception");
                ret = false;
                break;
            }
            System.arraycopy(rsPayload, rsHdr.headSize, this.restoreBuffers[idx + storePos], 0, rsHdr.payloadLen);
            extraArray[idx] = extraV;
            if (rsHdr.hasExtended()) {
                this.rsBitMapCounts[extraV] = rsHdr.getBitMapValues(this.rsBitMaps[extraV]);
            }
            idx++;
        }
        if (!ret) {
            Logger.error("yy-audiorsrecv", "RSRecv,procRSPacket error");
            return false;
        }
        int datas2 = datas + ret2;
        // decode order: received data packets, check packets, then rs packets
        int[] packetOrder = new int[datas2];
        int xx4 = 0;
        int realIdx = 0;
        // Example: datas 3, ret2 0, positions 0 and 1 received, and one RS packet with index 0
        // give the order [0, 1, 3].
        while (xx4 < datas) {
            if (ctx.receivedFlags[xx4]) {
                realIdx++;
                packetOrder[realIdx - 1] = xx4;
            }
            xx4++;
        }
        for (int xx5 = 0; xx5 < ret2; xx5++) {
            realIdx++;
            packetOrder[realIdx - 1] = xx5 + datas;
        }
        int xx6 = 0;
        while (xx6 < ctx.missingCount) {
            realIdx++;
            packetOrder[realIdx - 1] = extraArray[xx6] + datas + ret2;
            xx6++;
        }
        int rsCode = RSManager.rsCodeJava2JniMap(header.codec);
        // ndata is received plus ret2, the buffers before the RS payloads; RS buffers also pass
        // their bitmap when the header had one.
        int ndata = datas2 - misses;
        for (int xx7 = 0; xx7 < ndata; xx7++) {
            this.rsManager.pushRecvPacket(this.restoreBuffers[xx7], orgPayloadLen, xx7, datas2);
        }
        for (int kk = 0; kk < misses; kk++) {
            this.rsManager.pushRecvPacket(this.restoreBuffers[ndata + kk], orgPayloadLen, ndata + kk, datas2);
            int idx2 = extraArray[kk];
            if (this.rsBitMapCounts[idx2] != 0) {
                this.rsManager.pushRSBitMap(ndata + kk, this.rsBitMapCounts[idx2], this.rsBitMaps[idx2]);
            }
        }
        // The length is passed halved, which the even-length check above keeps exact; results are
        // read back from rsOutBuffers at each missing position.
        this.rsManager.decodePacket(rsCode, datas2, orgPayloadLen / 2, packetOrder, ctx.recoverIdx, this.rsOutBuffers);
        int[] outLen = new int[misses];
        for (int xx8 = 0; xx8 < misses; xx8++) {
            // The real length is the group length minus that position's pad from the header, for
            // example 100 - 10 = 90 bytes; it must be at least 2 to hold the length field.
            outLen[xx8] = orgPayloadLen - header.pads[ctx.recoverIdx[xx8]];
            if (outLen[xx8] < 2 || outLen[xx8] > this.rsOutBuffers[ctx.recoverIdx[xx8]].length) {
                Logger.error("yy-audiorsgen", "parseFromRSRaw,decodeLen=" + outLen[xx8]);
                return false;
            }
        }
        for (int xx9 = 0; xx9 < misses; xx9++) {
            int loseIdx = ctx.recoverIdx[xx9];
            int losseq = ctx.recoverSeq[xx9];
            byte[] pbuffer = this.rsOutBuffers[loseIdx];
            int plen = outLen[xx9];
            int msg2Id = header.extra;
            short codecProfile = header.profile;
            VoicePacket rstVoice = new VoicePacket();
            // restored raw layout: little-endian length, fragment number, first-fragment flag, payload
            ByteBuffer buffer = ByteBuffer.wrap(pbuffer, 0, plen);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) buffer).rewind();
            short rawLen = buffer.getShort();
            // rawLen counts the 4 header bytes too, so rawLen 50 yields 46 payload bytes; rawLen
            // must fit inside plen.
            if (rawLen >= 4 && rawLen <= plen) {
                rstVoice.fragmentNum = buffer.get();
                rstVoice.firstFragment = buffer.get() == 1;
                // If this packet reaches receive, marked makes it count as restored rather than
                // plain data and keeps it from triggering another restore.
                rstVoice.marked = true;
                rstVoice.sender = msg2Id;
                rstVoice.timestamp = 0;
                rstVoice.sequence = losseq;
                rstVoice.codecType = codecProfile;
                int dataLen = rawLen - 4;
                byte[] data = new byte[dataLen];
                buffer.get(data, 0, dataLen);
                rstVoice.payload = data;
                ((Buffer) buffer).rewind();
            } else {
                Logger.error("yy-audiorsgen", "parseFromRSRaw,rawLen=" + ((int) rawLen) + ",decodeLen=" + plen);
                rstVoice = null;
            }
            if (rstVoice == null) {
                Logger.info("yy-audiorsrecv", "restored,rstVoice == null");
                return false;
            }
            if (!rstVoice.isValid()) {
                Logger.info("yy-audiorsrecv", "restored,rstVoice.validate=false");
                return false;
            }
            this.player.putData(rstVoice);
        }
        return true;
    }

    /**
     * Releases each listed seat still holding that sequence; seats already reused for another
     * sequence are left alone.
     */
    private void releaseSeqs(Object[] seqs) {
        if (seqs != null) {
            for (int ii = 0; ii < seqs.length; ii++) {
                int key = ((Integer) seqs[ii]).intValue();
                int keyIndex = toSlotIndex(key);
                if (this.rsSeats[keyIndex] != null && this.rsSeats[keyIndex].seq == key) {
                    releaseSeat(this.rsSeats[keyIndex]);
                }
            }
        }
    }

    /**
     * Detaches the seat from every slot of its group still in the ring, then frees it; slots
     * outside the window are not touched.
     */
    void releaseSeat(RsSeat seat) {
        Iterator it = seat.dataSeqs.iterator();
        while (it.hasNext()) {
            int idx = findSlot(((Integer) it.next()).intValue());
            if (idx != -1 && this.slots[idx] != null && !this.slots[idx].waitingSeqs.isEmpty()) {
                this.slots[idx].waitingSeqs.remove(Integer.valueOf(seat.seq));
            }
        }
        seat.reset();
    }
}
