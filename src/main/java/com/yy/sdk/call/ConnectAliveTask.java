/*
 * Periodic liveness check for one CallSession, posted every 3000 ms on the daemon handler. Each
 * run cancels any other queued copy, does nothing in states 9, 1 or 5, and otherwise ends the call
 * when no activity was recorded for over 10 seconds. It then re-arms itself and, for the caller
 * role, sends a probe to the peer. After a timeout the state becomes 1 or 9, so the next run exits
 * without re-arming.
 */
package com.yy.sdk.call;

import android.os.SystemClock;

import com.yy.sdk.util.Logger;

final class ConnectAliveTask implements Runnable {
    final CallSession session;

    ConnectAliveTask(CallSession callSession) {
        this.session = callSession;
    }

    @Override
    public final void run() {
        // Removing queued copies first leaves at most one pending run once it re-posts below.
        this.session.stopConnectAliveTimer();
        if (!(this.session.state == 9 || this.session.state == 1 || this.session.state == 5)) {
            Logger.verbose("lorlator-call", "doCheckConnectAlive");
            // The peer is treated as gone when nothing was heard for more than 10 seconds
            if (((int) SystemClock.elapsedRealtime()) - this.session.lastAliveTime.get() > 10000) {
                Logger.error("lorlator-call", "doCheckConnectAlive timeout");
                // endUri is 4864 and stopUri is 9728.
                int endUri = CallSession.pickRetryUri(true);
                int stopUri = CallSession.pickRetryUri(false);
                synchronized (this.session.messenger) {
                    this.session.messenger.sendStopCall(stopUri, 512, this.session.callInfo.targetUid);
                }
                // State 6 is reported as idle through notifyCallIdle instead of ending the call.
                if (this.session.state == 6) {
                    this.session.callManager.notifyCallIdle(this.session.callInfo.ssrc);
                    this.session.state = 1;
                } else {
                    this.session.notifyCallEnded(endUri);
                }
            }
            // Re-armed even after a timeout; that next run sees the new state 1 or 9 and stops.
            this.session.startConnectAliveTimer();
            // Only the caller probes; the other side refreshes its own lastAliveTime when it
            // answers through sendCheckConnectionAck.
            if (this.session.callRole == 2) {
                Logger.verbose("lorlator-call", "sendCheckUserConnection ToUid=" + this.session.callInfo.targetUid);
                synchronized (this.session.messenger) {
                    this.session.messenger.sendCheckConnection(this.session.callInfo.targetUid);
                }
                this.session.logState("sendCheckConnection ");
            }
        }
    }
}
