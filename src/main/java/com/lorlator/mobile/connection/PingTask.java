/*
 * Keeps a logged-in TcpLink alive. It is queued with 20000 ms and reschedules itself through
 * startPingTask after each ping it sends. pingMissCount, which any received packet resets to 0, is
 * read and incremented on each run.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.nio.ByteBuffer;

final class PingTask extends TimeoutTask {
    final TcpLink link;
    PingTask(TcpLink link) {
        super(20000L);
        this.link = link;
    }

    @Override
    public final void onTimeout() {
        int c = this.link.pingMissCount.getAndIncrement();
        // With no packet arriving, the runs that see 0 and 1 send pings; the third sees 2, removes
        // the ping timer and reports onLinkBreak.
        if (c >= 2) {
            Logger.error("yy-audio", "[tcp-link]ping in-balanced.");
            this.link.stopLoginTasks();
            // notify
            this.link.linkCallback.onLinkBreak(this.link);
        } else {
            int now = (int) SystemClock.uptimeMillis();

            byte[] data = MediaProto.toPingPacket(link.config.seq,
                    link.config.type,
                    now,
                    link.config.flags,
                    0);
            this.link.send(ByteBuffer.wrap(data));
            Logger.debug("yy-audio", "[tcp-link]send a ping.");

            // restart ping task
            this.link.startPingTask();
        }
    }
}
