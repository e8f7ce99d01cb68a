/*
 * Sends the acknowledgement that VideoPlayer left pending once loss feedback arrives, then clears
 * it so each pending header goes out once.
 */
package com.lorlator.mobile.video.engine;

import com.lorlator.mobile.video.network.congestion.FeedbackListener;

final class AckListener implements FeedbackListener {
    final VideoPlayer owner;

    AckListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onPacketLost(int index) {
    }

    @Override
    public final void onFeedback(int mask, int seq) {
        if (owner.pendingPacket != null) {
            // ORs seq into the upper 16 bits, on top of the low-half seq that VideoPlayer stored;
            // seq 3 adds 0x30000.
            owner.pendingPacket.sessionId |= seq << 16 & ~0xffff;
            owner.pendingPacket.encode(owner.ackBuffer);
            VideoEngine.getController().getRecvBuffer().sendPacket(owner.ackBuffer);
            owner.pendingPacket = null;
        }
    }
}
