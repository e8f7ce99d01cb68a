/*
 * Posted by VideoStatRunner.stop to send the final stat packet on the handler thread, then release
 * the semaphore that stop waits on.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.CommandSender;

import java.util.concurrent.Semaphore;

final class HangupTask implements Runnable {
    final StatPacket stat;
    final Semaphore done;
    final VideoStatRunner owner;
    HangupTask(VideoStatRunner owner, StatPacket pkt, Semaphore sema) {
        this.owner = owner;
        this.stat = pkt;
        this.done = sema;
    }

    @Override
    public final void run() {
        VideoEngine.getPacketSink();
        CommandSender.sendStat(this.stat);
        // Released only after sendStat returns, so the wait in stop covers the send itself.
        this.done.release();
    }
}
