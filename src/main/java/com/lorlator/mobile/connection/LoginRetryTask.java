/*
 * Every 5000 ms, sends a P2P ping from config.length to config.seq carrying the link's current
 * average RTT. It then calls startKeepalive, which queues a fresh LoginRetryTask, so the cycle
 * repeats until stopLoginTasks removes it.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.TimeoutTask;

final class LoginRetryTask extends TimeoutTask {
    final UdpLink link;
    LoginRetryTask(UdpLink link) {
        super(5000L);
        this.link = link;
    }

    @Override
    public final void onTimeout() {
        this.link.sendP2pPing(
                this.link.config.length,
                this.link.config.seq,
                this.link.getRtt());

        // restart the timer
        this.link.startKeepalive();
    }
}
