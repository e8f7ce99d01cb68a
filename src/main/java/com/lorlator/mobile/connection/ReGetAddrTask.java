/*
 * Re-evaluates the links after LinkManager.updateAddrs has replaced the address list with a
 * non-empty one. Under addrLock it checks whether the logged-in prime's ip and port still appear
 * in the list, then the slave's. Both present: nothing changes; prime only: a new slave is
 * searched; prime gone: the prime is parked in switchLink and a full check starts; no logged-in
 * prime: a full check starts.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.mediasdk.PortConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.util.Iterator;

final class ReGetAddrTask extends TimeoutTask {

    ReGetAddrTask(LinkManager mgr)
    {
        super(0L);
        owner = mgr;
    }

    @Override
    public final void onTimeout() {
        Logger.debug("yy-audio", "[conn-biz]dealing with ReGet MS addrs:" + String.valueOf(owner.addrs));
        // checkAllUdp and checkSlaveUdp lock addrLock again; Java monitors are reentrant, so the
        // nested lock does not block.
        synchronized (owner.addrLock) {
            boolean primeConnected = false;
            Logger.info("yy-audio", "[conn-biz]dealing with new MS addrs:" + String.valueOf(owner.addrs));
            if (owner.primeLink != null && owner.primeLink.isLoggedIn()) {
                int ip = owner.primeLink.ip;
                int port = owner.primeLink.port;
                PortConfig addr;
                for (Iterator iter = owner.addrs.iterator(); iter.hasNext();) {
                    addr = (PortConfig) iter.next();
                    // An address matches when getMode() equals the link's ip and its UDP ports
                    // contain the link's port, e.g. ip X, port 5000 against X with ports [5000,
                    // 6000].
                    if (addr.getMode() == ip && addr.getUdpPorts().contains(port)) {
                        primeConnected = true;
                        break;
                    }
                }
                if (primeConnected) {
                    boolean slaveConnected = false;
                    if (owner.slaveLink != null) {
                        for (Iterator iter = owner.addrs.iterator(); iter.hasNext();) {
                            addr = (PortConfig) iter.next();
                            if (addr.getMode() == owner.slaveLink.ip && addr.getUdpPorts().contains(owner.slaveLink.port)) {
                                slaveConnected = true;
                                break;
                            }
                        }
                    }
                    if (slaveConnected) {
                        Logger.info("yy-audio", "[conn-biz]prime & slave link addr still works, do nothing.");
                    } else {
                        Logger.info("yy-audio", "[conn-biz]prime link addr still works, only re-select slave.");
                        owner.checkSlaveUdp();
                    }
                } else {
                    Logger.warn("yy-audio", "[conn-biz]prime link addr not avail, switching prime&slave.");
                    // Clearing primeLink before checkAllUdp keeps that call from disconnecting it;
                    // the old prime stays in switchLink until a new prime logs in.
                    owner.switchLink = owner.primeLink;
                    owner.primeLink = null;
                    owner.checkAllUdp();
                }
            } else {
                Logger.warn("yy-audio", "[conn-biz]no prime link now, checking all.");
                owner.checkAllUdp();
            }
        }
    }

    final LinkManager owner;
}
