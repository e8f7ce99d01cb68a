/*
 * Fails a TCP login that gets no answer in time. TcpLink.startLogin queues it with
 * Timeouts.pingTimeout, and if it fires first it reports onLinkError with the auth-failure flag
 * set to true.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.TimeoutTask;

final class LoginTimeoutTask extends TimeoutTask {
    final TcpLink link;
    LoginTimeoutTask(TcpLink link, long timeout) {
        super(timeout);
        this.link = link;
    }

    @Override
    public final void onTimeout() {
        this.link.linkCallback.onLinkError(this.link, true);
    }
}
