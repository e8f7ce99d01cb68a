/*
 * Applies the session's state reports to the owner. Under the owner's lock it stores the code and
 * picks the links to use. Outside the lock it tells the owner's callback, but only when the code
 * differs from the previous one. State 2 attaches the UDP primary and secondary links, state 3
 * switches to the TCP link, and states 0 and 1 drop all links; any other code is only stored.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.CloseListener;
import com.lorlator.mobile.connection.ErrorListener;

import java.util.ArrayList;

final class StateListener implements ErrorListener {
    final MediaClient owner;

    StateListener(MediaClient client) {
        this.owner = client;
    }

    @Override
    public final void onError(int errno) {
        boolean stateChanged = false;
        Object object = this.owner.lock;
        synchronized (object) {
            stateChanged = this.owner.state != errno;
            this.owner.state = errno;
            // Each logged-in link gets the shared dispatcher and RTT listener and starts with its
            // RTT and jitter at 0.
            if (errno == 2) {
                this.owner.primaryConn = this.owner.mediaSession.getPrimeLink();
                this.owner.secondaryConn = this.owner.mediaSession.getSlaveLink();
                this.owner.fallbackConn = null;
                if (this.owner.primaryConn != null && this.owner.primaryConn.isLoggedIn()) {
                    this.owner.primaryConn.setCallback(this.owner.transmissionHandler);
                    this.owner.primaryConn.setRttListener(this.owner.rttListener);
                    this.owner.primaryRtt = 0;
                    this.owner.jitter = 0;
                    // Front-end listeners fire only when the primary link's channel differs from
                    // the last one seen. Since streamVersion starts at 0 and disconnect resets it
                    // to 0, the first login fires them for any nonzero channel.
                    if (this.owner.streamVersion != this.owner.primaryConn.channel) {
                        this.owner.streamVersion = this.owner.primaryConn.channel;
                        for (CloseListener listener : (ArrayList<CloseListener>) this.owner.frontEndListeners) {
                            listener.onClose();
                        }
                    }
                }
                if (this.owner.secondaryConn != null && this.owner.secondaryConn.isLoggedIn()) {
                    this.owner.secondaryConn.setCallback(this.owner.transmissionHandler);
                    this.owner.secondaryConn.setRttListener(this.owner.rttListener);
                    this.owner.secondaryRtt = 0;
                    this.owner.jitter = 0;
                }
                // Runs on every state-2 report; the start task itself does nothing if a punch
                // session already exists.
                this.owner.scheduleP2pTask();
            } else if (errno == 3) {
                MediaClient mediaClient2 = this.owner;
                this.owner.secondaryConn = null;
                mediaClient2.primaryConn = null;
                // The UDP links are dropped, so sendToSessions uses only this link.
                this.owner.fallbackConn = this.owner.mediaSession.getTcpLink();
                this.owner.fallbackConn.setCallback(this.owner.transmissionHandler);
                this.owner.fallbackConn.setRttListener(this.owner.rttListener);
            } else if (errno == 1) {
                MediaClient mediaClient2 = this.owner;
                MediaClient mediaClient3 = this.owner;
                this.owner.fallbackConn = null;
                mediaClient3.secondaryConn = null;
                mediaClient2.primaryConn = null;
            } else if (errno == 0) {
                MediaClient mediaClient4 = this.owner;
                MediaClient mediaClient5 = this.owner;
                this.owner.fallbackConn = null;
                mediaClient5.secondaryConn = null;
                mediaClient4.primaryConn = null;
            }
        }
        if (stateChanged && this.owner.stateCallback != null) {
            this.owner.stateCallback.onError(this.owner.state);
        }
    }
}
