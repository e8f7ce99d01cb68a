/*
 * Keeps the last 25 outgoing voice packets in a fixed ring so that a packet can be fetched again
 * by its sequence number. enqueue copies the caller's bytes into the slot at writeIndex, records
 * the sequence in seqs and advances the index modulo 25. acquire works back from the newest slot
 * to find a sequence and flags the packet it returns. Both methods synchronize on the cache, so
 * they never interleave.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.util.Logger;

public final class SendCache {
    /**
     * The constructor preallocates every slot, so enqueue writes fields without a null check; seqs
     * holds each slot's sequence at the same index.
     */
    private VoicePacket[] entries = new VoicePacket[25];
    private int[] seqs;
    /**
     * Index of the next slot to overwrite; the newest entry sits one slot behind it.
     */
    private int writeIndex;

    public SendCache() {
        seqs = new int[25];
        for (int i = 0; i < 25; i++) {
            this.entries[i] = new VoicePacket();
        }
        this.writeIndex = 0;
    }

    public final synchronized void enqueue(int seq,
                                           byte[] payload, int payloadLen,
                                           byte[] extraPayload, int extraLen,
                                           int frameCount, int frameSize,
                                           boolean hasExtra, int timestamp) {
        // Spins while the slot to be overwritten is still marked as in use.
        while (this.entries[this.writeIndex].sent.get()) {
            // Logged once per pass of the loop, while this method holds the lock on the cache.
            Logger.error("yy-audio", "## send cache ex: can't put:" + seq);
        }
        this.seqs[this.writeIndex] = seq;
        this.entries[this.writeIndex].stamp = seq;
        // Fresh arrays are allocated per packet, so later changes to the caller's buffers do not
        // reach the cached bytes; the offset fields store the copied lengths.
        this.entries[this.writeIndex].payload = new byte[payloadLen];
        System.arraycopy(payload, 0, this.entries[this.writeIndex].payload, 0, payloadLen);
        this.entries[this.writeIndex].payloadOffset = payloadLen;
        this.entries[this.writeIndex].extraPayload = new byte[extraLen];
        System.arraycopy(extraPayload, 0, this.entries[this.writeIndex].extraPayload, 0, extraLen);
        this.entries[this.writeIndex].extraOffset = extraLen;
        this.entries[this.writeIndex].frameCount = frameCount;
        this.entries[this.writeIndex].frameSize = frameSize;
        this.entries[this.writeIndex].hasExtra = hasExtra;
        this.entries[this.writeIndex].timestamp = timestamp;
        // With 25 slots, index 24 wraps to 0.
        this.writeIndex = (this.writeIndex + 1) % 25;
    }

    public final synchronized VoicePacket acquire(int seq) {
        // Locates the slot for seq from its distance to the newest entry.
        int i = (this.writeIndex - 1 + 25) % 25;
        // The gap is halved, so sequences step by 2 per packet. With newest slot i=2 holding 100,
        // seq 96 gives (100-96)/2=2 and slot (2-2+25)%25=0, returned only if seqs[0] is still 96.
        // An odd gap truncates and then fails that check.
        if ((this.seqs[i] - seq) / 2 < 25) {
            VoicePacket entry = this.entries[(this.seqs[i] != seq ? (i - ((this.seqs[i] - seq) / 2) + 25) % 25 : i)];
            if (this.seqs[(i - ((this.seqs[i] - seq) / 2) + 25) % 25] == seq) {
                // Marks the slot in use; enqueue waits on this flag before overwriting it.
                entry.sent.set(true);
                return entry;
            }
        }
        // Returned when the sequence is too old for the ring or its slot now holds another
        // sequence.
        return null;
    }
}
