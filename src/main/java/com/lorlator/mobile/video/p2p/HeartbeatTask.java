/*
 * Sends one heartbeat through the puncher and reposts itself every second; it has no stop
 * condition of its own.
 */
package com.lorlator.mobile.video.p2p;

final class HeartbeatTask implements Runnable {
    final HolePuncher owner;

    HeartbeatTask(HolePuncher holePuncher) {
        this.owner = holePuncher;
    }

    @Override
    public final void run() {
        this.owner.sendHeartbeat();
        this.owner.handler.postDelayed(this.owner.heartbeatTask, 1000);
    }
}
