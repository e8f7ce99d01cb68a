/*
 * Mutable record tying a JitterWindow owner to three int sequence fields.
 */
package com.lorlator.mobile.video.jitter;

final class FrameGroup {
    final JitterWindow owner;
    int seq;
    int nextSeq;
    int altSeq;

    FrameGroup(JitterWindow owner) {
        this.owner = owner;
        // All three sequence fields start at -1.
        seq = -1;
        nextSeq = -1;
        altSeq = -1;
    }
}
