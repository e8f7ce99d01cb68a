/*
 * Per-slot bookkeeping tied to its owning VoicePacketQueue; it starts with index and timestamp -1,
 * count 0 and done false.
 */
package com.lorlator.mobile.mediasdk;

final class SlotState {
    final VoicePacketQueue owner;
    int index;
    long timestamp;
    int count;
    boolean done;

    private SlotState(VoicePacketQueue buffer) {
        this.owner = buffer;
        this.index = -1;
        this.timestamp = -1L;
        this.count = 0;
        this.done = false;
    }

    SlotState(VoicePacketQueue buffer, byte unused) {
        this(buffer);
    }
}
