/*
 * Keeps the latest seq and ack in one shared, synchronized instance, but only for the player's
 * current uid, and ignores updates for other uids; reset puts both back to -1, their starting
 * value.
 */
package com.lorlator.mobile.video.engine;

public final class FrameTracker {
    private int lastAck;
    private int lastSeq;

    public static final FrameTracker instance = new FrameTracker();

    public FrameTracker() {
        lastSeq = -1;
        lastAck = -1;
    }

    public final synchronized void reset() {
        lastSeq = -1;
        lastAck = -1;
    }

    public final synchronized void update(int uid, int seq, int ack) {
        if (uid == VideoEngine.player.getUid()) {
            lastSeq = seq;
            lastAck = ack;
        }
    }
}
