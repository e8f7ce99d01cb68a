/*
 * Holds one received RS packet under its own sequence, with the data sequences it protects, until
 * RsRecvQueue decodes or evicts it. reset frees the seat (seq -1) and drops the stored packet
 * object's payload.
 */
package com.lorlator.mobile.audio.rsgen;

import com.lorlator.mobile.mediasdk.VoicePacket;

import java.util.LinkedList;

final class RsSeat {
    final RsRecvQueue owner;
    int seq;
    VoicePacket rsPacket;
    LinkedList dataSeqs;

    private RsSeat(RsRecvQueue owner) {
        this.owner = owner;
        this.seq = -1;
        this.rsPacket = null;
        this.dataSeqs = new LinkedList();
    }

    RsSeat(RsRecvQueue owner, byte ignored) {
        this(owner);
    }

    public final void reset() {
        this.seq = -1;
        if (this.rsPacket != null) {
            this.rsPacket.payload = null;
            this.rsPacket = null;
        }
        this.dataSeqs.clear();
    }
}
