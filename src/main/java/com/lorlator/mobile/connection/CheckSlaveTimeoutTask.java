/*
 * Timeout armed by LinkManager.checkSlaveUdp that does the same cleanup and fallback as the
 * full-check timeout: every candidate link is disconnected and the map cleared; with no prime it
 * tries TCP unless TCP is already logged in, and with only a prime it requests new addresses. A
 * found slave cancels it first.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.util.Iterator;

final class CheckSlaveTimeoutTask extends TimeoutTask {

    CheckSlaveTimeoutTask(LinkManager mgr, long timeoutMs)
    {
        super(timeoutMs);
        owner = mgr;
    }

    @Override
    public final void onTimeout() {
        UdpLink link;
        for (Iterator iter = owner.linkMap.values().iterator(); iter.hasNext();) {
            link = (UdpLink) iter.next();
            link.disconnect();
        }

        owner.linkMap.clear();
        if (owner.primeLink == null) {
            Logger.error("yy-audio", "[conn-biz]checking timeout, no link chosen, close all.");
            if (owner.tcpLink != null && owner.tcpLink.isLoggedIn())
                Logger.warn("yy-audio", "[conn-biz]onCheckTimeout for all UDP ports, though TCP is connected.");
            else
                owner.tryTcpConnect();
        } else if (owner.slaveLink == null) {
            Logger.error("yy-audio", "[conn-biz]checking timeout, only prime chosen, request new addr for slave.");
            owner.requestNewAddrs();
        }
    }

    final LinkManager owner;
}
