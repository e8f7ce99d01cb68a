/*
 * Queued by LinkManager.login; stamps lastErrorTime, which starts TcpRetryTask's 60 s give-up
 * window, then runs a full UDP check.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.video.network.TimeoutTask;

final class StartUdpCheckTask extends TimeoutTask {

    StartUdpCheckTask(LinkManager mgr)
    {
        super(0L);
        owner = mgr;
    }

    @Override
    public final void onTimeout() {
        owner.lastErrorTime = SystemClock.uptimeMillis();
        owner.checkAllUdp();
    }

    final LinkManager owner;
}
