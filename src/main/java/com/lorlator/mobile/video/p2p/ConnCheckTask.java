/*
 * Checks the punched link once a second after the try-punch ack. The link counts as up while at
 * most 10 heartbeats are counted and a keep-alive arrived within the last 5 s, or none has arrived
 * yet. When keepAliveCount and ackCount both reach 20, it finishes through onPunchDone. When the
 * check fails, it reports onBothConnected and stops the puncher.
 */
package com.lorlator.mobile.video.p2p;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;

final class ConnCheckTask implements Runnable {
    final HolePuncher owner;

    ConnCheckTask(HolePuncher holePuncher) {
        this.owner = holePuncher;
    }

    @Override
    public final void run() {
        Logger.verbose("yy-p2p", "p2p heartbeat balance count=" + this.owner.heartbeatCount + ",lastRecv=" + this.owner.lastRecvTime);
        long uptimeMillis = SystemClock.uptimeMillis();
        // Example: heartbeatCount 3 with the last receive 6000 ms ago gives not connected.
        // heartbeatCount 3 with lastRecvTime still 0 gives connected.
        if ((!(this.owner.heartbeatCount <= 10)) || (!((this.owner.lastRecvTime == 0) || (uptimeMillis - this.owner.lastRecvTime <= 5000))))
            this.owner.connected = false;
        else
            this.owner.connected = true;
        if (this.owner.connected) {
            if (this.owner.keepAliveCount < 20 || this.owner.ackCount < 20) {
                this.owner.handler.postDelayed(this.owner.connCheckTask, 1000);
            } else {
                Logger.debug("yy-p2p", "p2p conn check OK!");
                this.owner.onPunchDone();
            }
        }else{
            this.owner.listener.onBothConnected();
            Logger.warn("yy-video-p2p", "conn check failed, closing.");
            this.owner.stop(false);
        }
    }
}
