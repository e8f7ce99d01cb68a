/*
 * One-shot task, due 500 ms after it is queued, that starts hole punching toward the primary
 * relay's address. It acts only when P2P is enabled, no punch session exists and the primary link
 * is logged in; otherwise it does nothing and does not requeue itself.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.connection.p2p.HolePuncher;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.net.InetSocketAddress;

final class P2pStartTask extends TimeoutTask {
    final MediaClient owner;

    P2pStartTask(MediaClient mediaClient) {
        super(500L);
        this.owner = mediaClient;
    }

    @Override
    public final void onTimeout() {
        if (this.owner.p2pEnabled && this.owner.p2pSession == null && this.owner.primaryConn != null && this.owner.primaryConn.isLoggedIn()) {
            this.owner.p2pSession = new HolePuncher(this.owner.mediaThread, this.owner.loginInfo.seq, this.owner.loginInfo.type, this.owner);
            InetSocketAddress addr = new InetSocketAddress(NetworkUtils.intToIp(this.owner.primaryConn.ip), this.owner.primaryConn.port);
            this.owner.p2pSession.startPunch(addr, this.owner.forceRelay);
            // P2P data then goes through the same dispatcher as relay data.
            this.owner.p2pSession.setDataListener(this.owner.transmissionHandler);
            this.owner.p2pSession.setLinkListener(this.owner.statusListener);
            // With forced relay, a single ProbeTask loop is started; the null check prevents a
            // second loop.
            if (this.owner.forceRelay && this.owner.probeTask == null) {
                this.owner.probeTask = new ProbeTask(this.owner);
                this.owner.taskScheduler.addTask(this.owner.probeTask);
            }
        }
    }
}
