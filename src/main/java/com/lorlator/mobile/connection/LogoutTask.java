/*
 * Run on the socket manager for LinkManager.logout: each of the prime, slave, switch and TCP links
 * that is logged in is sent a leave message, then the semaphore is released.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.util.concurrent.Semaphore;

final class LogoutTask extends TimeoutTask {

    LogoutTask(LinkManager mgr, Semaphore semaphore)
    {
        super(0L);
        owner = mgr;
        done = semaphore;
    }

    @Override
    public final void onTimeout() {
        if (owner.primeLink != null && owner.primeLink.isLoggedIn())
            owner.primeLink.sendLeave();
        if (owner.slaveLink != null && owner.slaveLink.isLoggedIn())
            owner.slaveLink.sendLeave();
        if (owner.switchLink != null && owner.switchLink.isLoggedIn())
            owner.switchLink.sendLeave();
        if (owner.tcpLink != null && owner.tcpLink.isLoggedIn())
            owner.tcpLink.sendLeave();
        Logger.info("yy-audio", "[conn-biz]logout all logined links done.");
        // Released whether or not any leave was sent; without it logout would wait its full 1000
        // ms.
        done.release();
    }

    final LinkManager owner;
    final Semaphore done;
}
