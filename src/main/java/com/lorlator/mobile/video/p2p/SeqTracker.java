/*
 * Tracks which recent 16-bit sequence numbers have arrived, as a 64-bit bitmap where bit k stands
 * for the newest number seen minus k. record moves the base forward when a newer number arrives
 * and sets bits for older ones. historyBits reads eight of those bits for a given number.
 */
package com.lorlator.mobile.video.p2p;

public final class SeqTracker {
    private static final int HISTORY_SIZE = 64;
    private static final int MAX_JUMP = 1000;
    private static final int STEP = 1;
    private long history;
    private short lastSeq;
    private boolean initialized;

    public SeqTracker() {
        this.lastSeq = 0;
        this.history = 0;
        this.initialized = false;
    }

    // distance between two 16-bit sequence numbers, with wrap-around
    private static int historyDiff(short last, short prev) {
        // Example: last 2 and prev 65534 give (2 - 65534 + 65536) & 0xffff = 4.
        return (last - prev + 65536) & 0xffff;
    }

    public final void record(short seqno) {
        if (!this.initialized) {
            this.lastSeq = seqno;
            this.history = 1;
            this.initialized = true;
        } else {
            // diff is how far seqno lies behind lastSeq. Up to 1000, seqno counts as old or
            // repeated and sets bit diff; for example, last 100 and seqno 97 set bit 3. Distances
            // from 64 to 1000 change nothing.
            int diff = historyDiff(this.lastSeq, seqno);
            if (diff <= MAX_JUMP) {
                int shift = diff / STEP;
                if (shift < HISTORY_SIZE) {
                    this.history |= 1L << shift;
                }
            } else {
                // Here seqno counts as newer. The map shifts left by the gap and bit 0 marks the
                // new base; for example, last 100 and seqno 103 shift by 3. A gap of 64 or more
                // restarts the map.
                int shift = historyDiff(seqno, this.lastSeq) / STEP;
                if (shift >= HISTORY_SIZE) {
                    this.history = 1L;
                } else {
                    this.history = (this.history << shift) | 1L;
                }
                this.lastSeq = seqno;
            }
        }
    }

    public final byte historyBits(short seqno) {
        // Returns bits diff+1 to diff+8, which are the eight numbers just before seqno. With
        // lastSeq 100 and seqno 100, the low bit says whether 99 arrived and the high bit whether
        // 92 did. It returns 0 when the distance exceeds 1000 or diff + 1 reaches 64.
        int diff = historyDiff(this.lastSeq, seqno) / STEP;
        return (diff <= MAX_JUMP && diff + 1 < HISTORY_SIZE)
                ? (byte) ((this.history >>> (diff + 1)) & 0xFF)
                : (byte) 0;
    }
}
