/*
 * Every 20 s, tells the peer whether isLinkGood currently holds and stops a bad P2P link whose
 * peer punch was received. It then queues a new instance of itself, so it repeats until the task
 * stored in probeTask is removed.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.video.network.TimeoutTask;

final class ProbeTask extends TimeoutTask {
    final MediaClient owner;

    ProbeTask(MediaClient mediaClient) {
        super(20000L);
        this.owner = mediaClient;
    }

    @Override
    public final void onTimeout() {
        boolean goodLink = this.owner.isLinkGood();
        if (this.owner.p2pSession != null) {
            this.owner.p2pSession.exchangeLinkInfo(goodLink);
            if (!goodLink && this.owner.p2pSession.isTryPunchReceived()) {
                this.owner.p2pSession.stopUsingP2pLink();
            }
        }
        this.owner.probeTask = new ProbeTask(this.owner);
        this.owner.taskScheduler.addTask(this.owner.probeTask);
    }
}
