/*
 * Same re-evaluation as for a re-get, run after LinkManager.resetAddrs replaced the address list:
 * depending on whether the logged-in prime's and slave's ip and port are still listed, it keeps
 * both, searches a new slave, parks the prime in switchLink and checks all, or, with no logged-in
 * prime, checks all.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.mediasdk.PortConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.util.Iterator;

final class ReSetAddrTask extends TimeoutTask {

    ReSetAddrTask(LinkManager mgr)
    {
        super(0L);
        owner = mgr;
    }

    @Override
    public final void onTimeout() {
        Logger.debug("yy-audio", "[conn-biz]dealing with ReSet MS addrs:" + owner.addrs);
        synchronized (owner.addrLock) {
            boolean primeConnected = false;
            Logger.info("yy-audio", "[conn-biz]dealing with new MS addrs:" + owner.addrs);
            // A prime that exists but is not yet logged in takes the else branch, and checkAllUdp
            // disconnects it.
            if (owner.primeLink != null && owner.primeLink.isLoggedIn()) {
                int ip = owner.primeLink.ip;
                int port = owner.primeLink.port;
                PortConfig addr;
                for (Iterator iter = owner.addrs.iterator(); iter.hasNext();) {
                    addr = (PortConfig) iter.next();
                    if (addr.getMode() == ip && addr.getUdpPorts().contains(port)) {
                        primeConnected = true;
                        break;
                    }
                }

                // An empty list, which resetAddrs accepts unlike updateAddrs, matches nothing, so
                // a logged-in prime is always parked and the full check opens no links.
                if (primeConnected) {
                    boolean slaveConnected = false;
                    // A null slave leaves slaveConnected false, so a slave search starts.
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
                    // Clearing primeLink first keeps checkAllUdp from disconnecting the old prime,
                    // which switchLink holds until a new prime logs in.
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
