/*
 * Fires when the UDP check begun by LinkManager.checkAllUdp runs out of time; LinkManager cancels
 * the current check task once a slave is found. It disconnects and forgets every link still under
 * check, then falls back: with no prime chosen it tries TCP unless a TCP link is already logged
 * in, and with a prime but no slave it asks for new addresses.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.util.Iterator;

final class CheckAllTimeoutTask extends TimeoutTask {

    CheckAllTimeoutTask(LinkManager mgr, long timeoutMs)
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
