/*
 * Delayed TCP retry queued when a TCP link breaks with no UDP link left, less than 5000 ms after
 * the last TCP try. When it fires it does nothing if the prime is logged in, reports state 0 if
 * not connected for 60000 ms since lastErrorTime, and otherwise requests addresses and retries TCP
 * unless TCP is logged in.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

final class TcpRetryTask extends TimeoutTask {

    /**
     * timeout is 5000 minus past, e.g. past 1200 gives a 3800 ms delay; past is kept only for the
     * log.
     */
    TcpRetryTask(LinkManager mgr, long timeout, long past)
    {
        super(timeout);
        owner = mgr;
        elapsedMs = past;
    }

    @Override
    public final void onTimeout() {
        if (owner.primeLink != null && owner.primeLink.isLoggedIn()) {
            return;
        }
        if (owner.state != 2 && owner.state != 3
            && SystemClock.uptimeMillis() - owner.lastErrorTime >= 60000L) {
            Logger.error("yy-audio", "[conn-biz]reconnecting for 60s, notify DISCONNECTED.");
            owner.state = 0;
            if (owner.listener != null)
                owner.listener.onError(owner.state);
        } else {
            owner.requestNewAddrs();
            if (owner.tcpLink != null && owner.tcpLink.isLoggedIn()) {
                Logger.debug("yy-audio", "[conn-biz]delayed try TCP though TCP is already logined.");
            } else {
                Logger.info("yy-audio", "[conn-biz]delayed try TCP connect again after:" + (5000L - elapsedMs));
                owner.tryTcpConnect();
            }
        }
    }

    final LinkManager owner;
    final long elapsedMs;
}
