/*
 * Sends a try-punch packet from the puncher's socket to its back address once a second on the
 * puncher's handler, until a try-punch ack sets gotTryAck. After more than 20 successful sends
 * without an ack, it reports onBothConnected to the listener and stops the puncher.
 */
package com.lorlator.mobile.video.p2p;

import com.lorlator.mobile.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

final class BackPunchTask implements Runnable {
    private int attempts;
    private ByteBuffer buffer;
    final HolePuncher owner;
    private int seq;

    BackPunchTask(HolePuncher holePuncher) {
        this.owner = holePuncher;
        this.attempts = 0;
        this.seq = 0;
        this.buffer = ByteBuffer.allocate(18);
    }

    @Override
    public final void run() {
        // Once gotTryAck is set, the task neither sends nor reposts itself, which ends the loop.
        if (!this.owner.gotTryAck) {
            if (this.owner.backAddr == null) {
                Logger.error("yy-p2p", "try punch back ip: null");
            } else {
                TryPunchPacket tryPkt = new TryPunchPacket();
                // seq advances on every attempt, including attempts whose send then fails.
                tryPkt.seq = this.seq++;
                tryPkt.sessionId = this.owner.config.selfId;
                this.buffer.clear();
                tryPkt.encode(this.buffer);
                try {
                    this.owner.socket.send(this.buffer, this.owner.backAddr);
                    // Only successful sends are counted. A null backAddr or a failing socket keeps
                    // the task reposting without ever reaching the limit.
                    this.attempts += 1;
                    Logger.debug("yy-p2p", "try punch back ip:" + this.owner.backAddr);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.attempts > 20) {
                this.owner.listener.onBothConnected();
                Logger.warn("yy-video-p2p", "try punch 20 times no response, closing");
                // force is false because this runs on the handler thread, and a forced stop would
                // join that same thread.
                this.owner.stop(false);
            } else {
                this.owner.handler.postDelayed(this.owner.backTask, 1000);
            }
        }
    }
}
