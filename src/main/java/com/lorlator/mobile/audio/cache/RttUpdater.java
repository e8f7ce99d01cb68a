/*
 * Folds RTT reports from the primary and secondary relay links, plus the P2P RTT, into the owner's
 * jitter value under the owner's lock. Reports from any other link, such as the TCP fallback,
 * change nothing.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.connection.MediaLink;

final class RttUpdater implements RttListener {
    final MediaClient owner;

    RttUpdater(MediaClient client) {
        this.owner = client;
    }

    @Override
    public final void onRttUpdate(MediaLink session, int rttMillis) {
        Object object = this.owner.lock;
        synchronized (object) {
            if (this.owner.primaryConn == session) {
                this.owner.primaryRtt = rttMillis;
                // With no logged-in secondary, jitter is the primary's RTT. Otherwise the
                // primary's RTT replaces jitter only if the secondary's RTT is measured and lower.
                // Example: secondary 120 and primary updated to 90 leaves the earlier value in
                // place.
                if (this.owner.secondaryConn == null || !this.owner.secondaryConn.isLoggedIn()) {
                    this.owner.jitter = this.owner.primaryRtt;
                } else if (this.owner.secondaryRtt > 0 && this.owner.secondaryRtt < this.owner.primaryRtt) {
                    this.owner.jitter = this.owner.primaryRtt;
                }
                // The P2P RTT can only raise jitter.
                if (this.owner.p2pSession != null && this.owner.p2pSession.isTryPunchReceived()) {
                    this.owner.mediaSwitchCount = this.owner.p2pSession.getRtt();
                    if (this.owner.mediaSwitchCount > this.owner.jitter) {
                        this.owner.jitter = this.owner.mediaSwitchCount;
                    }
                }
            } else if (this.owner.secondaryConn == session) {
                this.owner.secondaryRtt = rttMillis;
                if (this.owner.secondaryRtt > this.owner.primaryRtt) {
                    this.owner.jitter = this.owner.secondaryRtt;
                }
            }
        }
    }
}
