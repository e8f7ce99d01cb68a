/*
 * Scratch state for one RS restore over a group of up to six data packets: slot index and received
 * flag per position, plus the position and sequence of each missing one.
 */
package com.lorlator.mobile.audio.rsgen;

final class RestoreContext {
    int missingCount;
    final RsRecvQueue owner;
    int recvCount;
    int[] packetIdx;
    boolean[] receivedFlags;
    int[] recoverIdx;
    int[] recoverSeq;

    private RestoreContext(RsRecvQueue owner) {
        this.owner = owner;
        this.packetIdx = new int[6];
        this.receivedFlags = new boolean[6];
        this.recoverIdx = new int[6];
        this.recoverSeq = new int[6];
    }

    RestoreContext(RsRecvQueue owner, byte ignored) {
        this(owner);
    }
}
