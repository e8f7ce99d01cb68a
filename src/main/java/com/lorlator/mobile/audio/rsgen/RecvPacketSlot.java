/*
 * Holds one entry of the receive ring: a data packet's payload, fragment fields and sequence, how
 * it arrived, and the RS seat sequences waiting on it. reset empties the entry and releases each
 * seat still held under those sequences.
 */
package com.lorlator.mobile.audio.rsgen;

import java.util.TreeSet;

final class RecvPacketSlot {
    int dataCount;
    boolean filled;
    int rsCount;
    boolean rsRestored;
    int seq;
    final RsRecvQueue owner;
    byte fecIndex;
    boolean fecFlag;
    byte[] payload;
    /**
     * Sequences of RS seats that cover this slot but cannot decode yet; these are keys into
     * RsRecvQueue.rsSeats.
     */
    TreeSet waitingSeqs;
    int resendCount;

    private RecvPacketSlot(RsRecvQueue owner) {
        this.owner = owner;
        this.payload = null;
        this.waitingSeqs = new TreeSet();
        this.filled = false;
        this.rsRestored = false;
        this.dataCount = 0;
        this.rsCount = 0;
        this.resendCount = 0;
        this.seq = -1;
    }

    RecvPacketSlot(RsRecvQueue owner, byte ignored) {
        this(owner);
    }

    public final void reset() {
        this.seq = -1;
        this.dataCount = 0;
        this.rsCount = 0;
        this.resendCount = 0;
        this.payload = null;
        this.fecIndex = 0;
        this.fecFlag = true;
        this.filled = false;
        this.rsRestored = false;
        // Snapshot and clear first, because releaseSeat removes entries from the waiting sets of
        // slots, including this one, while the loop runs.
        Object[] seqs = this.waitingSeqs.toArray();
        this.waitingSeqs.clear();
        for (int ii = 0; ii < seqs.length; ii++) {
            int key = ((Integer) seqs[ii]).intValue();
            int keyIndex = RsRecvQueue.toSlotIndex(key);
            if (this.owner.rsSeats[keyIndex] != null && this.owner.rsSeats[keyIndex].seq == key) {
                this.owner.releaseSeat(this.owner.rsSeats[keyIndex]);
            }
        }
    }
}
