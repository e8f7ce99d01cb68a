/*
 * Chooses and keeps the media links of a session: a prime UDP link, an optional slave UDP link on
 * another channel, a switch link parked while a new prime is found, and a TCP fallback. Public
 * methods take the object lock and queue TimeoutTask work on the socket manager; those tasks and
 * the SessionListener callbacks change the link fields, the map of links under check and the
 * address list guarded by addrLock. In a full check the first ready link becomes prime and the
 * first on another channel becomes slave; failures fall back to slave promotion, re-checking, TCP
 * and finally a disconnected state.
 */
package com.lorlator.mobile.connection;

import android.os.SystemClock;

import com.lorlator.mobile.audio.cache.ReGetListener;
import com.lorlator.mobile.mediasdk.PortConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class LinkManager implements SessionListener {

    /**
     * onLinkReady only picks a slave whose channel differs from the prime's; switchLink holds a
     * replaced prime until the next prime login closes it; tcpLink is the fallback.
     */
    MediaLink primeLink; MediaLink slaveLink; MediaLink switchLink; TcpLink tcpLink;
    private MediaPacket config;
    /**
     * Socket manager passed to every link created here and used to queue and cancel the
     * TimeoutTask work.
     */
    private com.lorlator.mobile.video.network.LinkManager udpSocket;
    ErrorListener listener;
    // UDP links still being checked, keyed by link key
    HashMap linkMap;
    /**
     * Only 1 or 2; with 1 a found slave is started with startSlave instead of startLogin.
     */
    int connectionCount;
    /**
     * PortConfig entries; after construction changed only under addrLock. tryTcpConnect consumes
     * TCP ports from them and onLinkError removes addresses reported invalid.
     */
    ArrayList addrs;
    Object addrLock;
    /**
     * Timeout task of the running check; onLinkReady cancels it once a slave is chosen.
     */
    private TimeoutTask checkTask;
    /**
     * Uptime of the last tryTcpConnect call, used by handleLinkError to space TCP retries.
     */
    private long lastTcpTime;
    /**
     * Uptime when login began or the state last fell to connecting; TcpRetryTask reports
     * disconnected 60000 ms after it.
     */
    long lastErrorTime;
    // 0 disconnected, 1 connecting, 2 connected, 3 connected over TCP
    int state;
    /**
     * Set by logout and release, cleared by login; while set, link failures only disconnect the
     * failing link.
     */
    private boolean closing;
    private ReGetListener reGetListener;

    /**
     * Starts disconnected with one connection; addAll copies the list but shares the PortConfig
     * objects, whose TCP port lists tryTcpConnect and onLoginSuccess edit.
     */
    public LinkManager(com.lorlator.mobile.video.network.LinkManager sockMgr, MediaPacket config, List addrs) {
        lastTcpTime = 0;
        lastErrorTime = 0;
        state = 0;
        closing = false;
        this.config = config;
        udpSocket = sockMgr;
        connectionCount = 1;
        this.addrs = new ArrayList();
        addrLock = new Object();
        this.addrs.addAll(addrs);
    }

    public final void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public final synchronized MediaLink getPrimeLink() {
        return primeLink;
    }

    public final synchronized MediaLink getSlaveLink() {
        return slaveLink;
    }

    public final synchronized MediaLink getTcpLink() {
        return tcpLink;
    }

    /**
     * Only queues StartUdpCheckTask; the check itself runs later on the socket manager.
     */
    public final synchronized void login() {
        closing = false;
        udpSocket.add(new StartUdpCheckTask(this));
    }

    /**
     * Holds the object lock while waiting up to 1000 ms for LogoutTask, so other synchronized
     * calls wait too; on time-out or interrupt it logs false and returns. Links are only sent a
     * leave, not closed.
     */
    public final synchronized void logout() {
        closing = true;
        Logger.info("yy-audio", "[conn-biz]start logout media links...");
        Semaphore semaphore = new Semaphore(0);
        udpSocket.add(new LogoutTask(this, semaphore));
        boolean handleDone = false;
        try {
            handleDone = semaphore.tryAcquire(1000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
        Logger.info("yy-audio", "[conn-biz]logout wait done:" + handleDone);
    }

    /**
     * Closes every link on the calling thread and leaves closing set, so later link errors are
     * only disconnected, not acted on.
     */
    public final synchronized void release() {
        UdpLink link;
        closing = true;
        if (primeLink != null) {
            primeLink.disconnect();
            primeLink = null;
        }
        if (slaveLink != null) {
            slaveLink.disconnect();
            slaveLink = null;
        }
        if (switchLink != null) {
            switchLink.disconnect();
            switchLink = null;
        }
        if (tcpLink != null) {
            tcpLink.disconnect();
            tcpLink = null;
        }
        if (linkMap != null) {
            for (Iterator iter = linkMap.values().iterator(); iter.hasNext(); ) {
                link = (UdpLink) iter.next();
                link.disconnect();
            }
            linkMap.clear();
        }
    }

    /**
     * Ignores values other than 1 or 2 and repeats: with a count of 2, calls with 2 or 3 return at
     * once.
     */
    public final synchronized void setConnectionNumber(int connNumber) {
        if ((connNumber != 1 && connNumber != 2) || connNumber == this.connectionCount) return;
        connectionCount = connNumber;
        Logger.error("yy-audio", "[conn-biz]setConnectionNumber(" + connNumber);
        udpSocket.add(new ConnNumberTask(this));
    }

    public final void setAudioListener(ReGetListener listener) {
        reGetListener = listener;
    }

    /**
     * An empty result keeps the old list; otherwise the list is replaced and ReGetAddrTask
     * re-checks the links against it.
     */
    public final synchronized void updateAddrs(List addrs) {
        Logger.error("yy-audio", "[conn-biz]### onReGetAddress:" + addrs);
        if (addrs.isEmpty()) {
            Logger.error("yy-audio", "[conn-biz]onReGetAddress result is empty!!");
            return;
        }
        synchronized (addrLock) {
            this.addrs.clear();
            this.addrs.addAll(addrs);
        }
        udpSocket.add(new ReGetAddrTask(this));
    }

    /**
     * Unlike updateAddrs, an empty list is taken as is.
     */
    public final synchronized void resetAddrs(List addrs) {
        Logger.info("yy-audio", "[conn-biz]onReSetAddress:" + addrs);
        synchronized (addrLock) {
            this.addrs.clear();
            this.addrs.addAll(addrs);
        }
        udpSocket.add(new ReSetAddrTask(this));
    }

    /**
     * Does nothing without a re-get listener; the call is made while holding addrLock.
     */
    final void requestNewAddrs() {
        Logger.error("yy-audio", "[conn-biz]### tryReGetMSAddr()...");
        synchronized (this.addrLock) {
            if (reGetListener != null) reGetListener.onReGet();
        }
    }

    @SuppressWarnings("unchecked")
    final void checkAllUdp() {
        Logger.info("yy-audio", "[conn-biz]startCheckAllUDP...");
        if (linkMap != null && !linkMap.isEmpty()) {
            for (Iterator iter = linkMap.values().iterator(); iter.hasNext();) {
                UdpLink l = (UdpLink) iter.next();
                l.disconnect();
            }
            linkMap.clear();
        }
        if (primeLink != null) { primeLink.disconnect(); primeLink = null; }
        if (slaveLink != null) { slaveLink.disconnect(); slaveLink = null; }
        checkTask = new CheckAllTimeoutTask(this, Timeouts.connectTimeout);
        udpSocket.add(checkTask);
        linkMap = new HashMap();
        UdpLink link;
        synchronized (addrLock) {
            Iterator iter2;
            for (iter2 = addrs.iterator(); iter2.hasNext(); ) {
                PortConfig config = (PortConfig) iter2.next();
                for (Iterator portIter = config.getUdpPorts().iterator(); portIter.hasNext(); ) {
                    int port = (Integer) portIter.next();
                    link = new UdpLink(udpSocket, config.hashPorts(), config.getMode(), port, this, this.config);
                    // A pair whose link key is already present is skipped, so duplicate entries
                    // yield one checked link.
                    if (linkMap.containsKey(link.getLinkKey())) continue;
                    linkMap.put(link.getLinkKey(), link);
                    // A link that failed to connect still stays in linkMap, so the timeout or the
                    // next check disconnects it.
                    if (link.isConnected()) {
                        link.startPingTask();
                        link.sendCheck();
                        Logger.info("yy-audio", "[conn-biz]checking to " + link.label);
                    } else {
                        Logger.error("yy-audio", "[conn-biz]link connect failed:" + link.label);
                    }
                }

            }

        }
    }

    @SuppressWarnings("unchecked")
    final void checkSlaveUdp() {
        Logger.info("yy-audio", "[conn-biz]startCheckSlaveUDP...");
        if (linkMap != null && !linkMap.isEmpty()) {
            for (Iterator iter = linkMap.values().iterator(); iter.hasNext();) {
                UdpLink l = (UdpLink) iter.next();
                l.disconnect();
            }
            linkMap.clear();
        }
        if (slaveLink != null) { slaveLink.disconnect(); slaveLink = null; }
        checkTask = new CheckSlaveTimeoutTask(this, Timeouts.connectTimeout);
        udpSocket.add(checkTask);
        linkMap = new HashMap();
        synchronized (addrLock) {
            for (Iterator iter = addrs.iterator(); iter.hasNext(); ) {
                PortConfig config = (PortConfig) iter.next();
                int portHash;
                if ((portHash = config.hashPorts()) == primeLink.channel) continue;
                // The do/while(true) ends on the break when ports run out; each continue goes back
                // to that hasNext test.
                Iterator iter2 = config.getUdpPorts().iterator(); do { if (!iter2.hasNext()) break;
                    int port = (Integer) iter2.next();
                    UdpLink link = new UdpLink(udpSocket, portHash, config.getMode(), port, this, this.config);
                    if (linkMap.containsKey(link.getLinkKey()))
                        continue;
                    linkMap.put(link.getLinkKey(), link);
                    if (!link.isConnected()) {
                        Logger.error("yy-audio", "[conn-biz]link connect failed:" + link.label);
                        continue;
                    }
                    link.startPingTask();
                    link.sendCheck();
                    Logger.debug("yy-audio", "[conn-biz]checking to " + link.label);
                } while (true);
            }
        }
    }

    /**
     * Takes the first address and its first TCP port; an address with ports left goes to the back,
     * so ports rotate across addresses. E.g. [A(80, 443), B(8080)]: A:80 is tried and the list
     * becomes [B, A(443)]. An address with no TCP ports is dropped and a socket that fails to
     * connect leads to another try; each call uses up one port or address, so the recursion ends,
     * at worst on an empty list that sets state 0 and notifies the listener.
     */
    final void tryTcpConnect() {
        lastTcpTime = SystemClock.uptimeMillis();
        Logger.warn("yy-audio", "[conn-biz]start try TCP connection...");
        if (tcpLink != null) { tcpLink.disconnect(); tcpLink = null; }
        synchronized (addrLock) {
            if (!addrs.isEmpty()) {
                PortConfig config = (PortConfig) addrs.remove(0);
                if (config.getTcpPorts().isEmpty()) {
                    tryTcpConnect();
                } else {
                    int port = (Integer) config.getTcpPorts().remove(0);
                    if (!config.getTcpPorts().isEmpty()) addrs.add(config);
                    TcpLink link = new TcpLink(udpSocket, config.getMode(), port, this, this.config);
                    // A socket that connected becomes tcpLink at once; the state changes only when
                    // onLoginSuccess reports its login.
                    if (link.isConnected()) {
                        tcpLink = link;
                        Logger.info("yy-audio", "[conn-biz]TCP connecting:" + link.label);
                    } else {
                        link.disconnect();
                        tryTcpConnect();
                    }
                }
            } else {
                Logger.error("yy-audio", "[conn-biz]tcp addrs used out, notify DISCONNECTED.");
                state = 0;
                if (listener != null) listener.onError(state);
            }
        }
    }

    @Override
    public final void onLinkReady(MediaLink from) {
        linkMap.remove(Long.valueOf(from.getLinkKey()));
        if (primeLink == null) {
            Logger.debug("yy-audio", "[conn-biz]checking found prime link:" + from.label);
            primeLink = from;
            primeLink.startLogin();
        } else if (slaveLink == null && from.channel != primeLink.channel) {
            Logger.debug("yy-audio", "[conn-biz]checking found slave link:" + from.label);
            slaveLink = from;
            if (connectionCount == 1) slaveLink.startSlave();
            else slaveLink.startLogin();
            if (checkTask != null) udpSocket.remove(checkTask);
            for (Iterator iter = linkMap.values().iterator(); iter.hasNext(); ) {
                UdpLink l = (UdpLink) iter.next();
                l.disconnect();
            }
            linkMap.clear();
        } else {
            from.disconnect();
        }
    }

    @Override
    public final void onLoginSuccess(MediaLink from) {
        if (primeLink == from) {
            if (switchLink != null) {
                Logger.error("yy-audio", "[conn-biz]onLoginSuc for prime link, close switching link:" + switchLink.label);
                switchLink.disconnect();
                switchLink = null;
            }
            if (tcpLink != null) {
                Logger.error("yy-audio", "[conn-biz]onLoginSuc for prime link, close TCP link:" + tcpLink.label);
                tcpLink.disconnect();
                tcpLink = null;
            }
        } else if (tcpLink == from) {
            Logger.info("yy-audio", "[conn-biz]onLoginSuc for tcp link, check all UDP again:" + tcpLink.label);
            checkAllUdp();
        }
        // checkAllUdp leaves tcpLink alone, so the TCP branch below still matches after it. Prime
        // or slave login reports state 2; TCP login reports 3 after adding the link's port back to
        // every address whose getMode() equals the link's ip, so tryTcpConnect can use it again.
        if (primeLink == from || slaveLink == from) {
            state = 2;
            Logger.debug("yy-audio", "[conn-biz]login suc, notify CONNECTED.");
            if (listener != null) listener.onError(state);
        } else if (tcpLink == from) {
            synchronized (addrLock) {
                PortConfig config;
                for (Iterator iter = addrs.iterator(); iter.hasNext(); ) {
                    config = (PortConfig) iter.next();
                    if (config.getMode() == from.ip) {
                        Logger.debug("yy-audio", "[conn-biz]put back valid TCP ms addr:" + from.label);
                        config.getTcpPorts().add(Integer.valueOf(from.port));
                    }
                }

            }
            state = 3;
            Logger.error("yy-audio", "[conn-biz]tcp login suc, notify CONNECTED_TCP.");
            if (listener != null) listener.onError(state);
        }
    }

    @Override
    public final void onLinkBreak(MediaLink from) {
        handleLinkError(from);
    }

    @Override
    public final void onLinkError(MediaLink from, boolean isIpValid) {
        if (isIpValid == false) {
            Logger.error("yy-audio", "[conn-biz]invalidate ms addr:" + from.label);
            synchronized (addrLock) {
                for (Iterator iterator = addrs.iterator(); iterator.hasNext();) {
                    PortConfig addr = (PortConfig) iterator.next();
                    if (addr.getMode() == from.ip && addr.hashPorts() == from.channel) {
                        Logger.error("yy-audio", "[conn-biz]removed ms addr:" + addr);
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        handleLinkError(from);
    }

    /**
     * Disconnects the failing link first, then, unless closing, repairs whichever role it held; a
     * link holding no role is only disconnected.
     */
    private void handleLinkError(MediaLink from) {
        from.disconnect();
        if (closing) {
            Logger.warn("yy-audio", "[conn-biz]ignore link error on closing: " + from.label);
            return;
        }
        if (primeLink == from) {
            // The slave is promoted and a new slave searched. A slave not yet logged in is logged
            // in first and, if the state was 2, the state drops to 1; a slave already logged in
            // takes over with no state change.
            if (slaveLink != null) {
                if (!slaveLink.isLoggedIn()) {
                    slaveLink.startLogin();
                    if (state == 2) {
                        state = 1;
                        lastErrorTime = SystemClock.uptimeMillis();
                        Logger.error("yy-audio", "[conn-biz]prime link error,switch slave, notify CONNECTING.");
                        if (listener != null)
                            listener.onError(state);
                    }
                }
                primeLink = slaveLink;
                slaveLink = null;
                checkSlaveUdp();
            } else {
                primeLink = null;
                if (state == 2) {
                    state = 1;
                    lastErrorTime = SystemClock.uptimeMillis();
                    Logger.error("yy-audio", "[conn-biz]prime link error,no slave, notify CONNECTING.");
                    if (listener != null) {
                        listener.onError(state);
                    }
                }
                // A non-empty linkMap means a check is running whose timeout task will choose the
                // fallback; a logged-in TCP link keeps the session, so TCP is tried only when
                // neither holds.
                if (linkMap != null && !linkMap.isEmpty()) {
                    Logger.warn("yy-audio", "[conn-biz]prime break, but already checking UDP, do nothing...");
                } else if (tcpLink != null && tcpLink.isLoggedIn()) {
                    Logger.warn("yy-audio", "[conn-biz]prime break, no slave, though TCP is OK.");
                } else {
                    Logger.error("yy-audio", "[conn-biz]prime break, no slave, try TCP login...");
                    tryTcpConnect();
                }
            }
        } else if (slaveLink == from) {
            // Losing the slave only starts a new slave search; the state is unchanged.
            slaveLink = null;
            checkSlaveUdp();
        } else if (tcpLink == from) {
            tcpLink = null;
            // TCP loss matters only with no UDP link left; state 3 drops to 1 and TCP is retried.
            if (primeLink == null && slaveLink == null) {
                if (state == 3) {
                    state = 1;
                    lastErrorTime = SystemClock.uptimeMillis();
                    Logger.error("yy-audio", "[conn-biz]tcp link error,no prime/slave, notify CONNECTING.");
                    if (listener != null) {
                        listener.onError(state);
                    }
                }
                Logger.error("yy-audio", "[conn-biz]tcp break, no prime/slave, try TCP login...");
                long past = SystemClock.uptimeMillis() - lastTcpTime;
                // Retries stay at least 5000 ms after the last TCP try: a break 1200 ms after it
                // queues TcpRetryTask with a 3800 ms delay; later breaks request addresses and
                // retry at once.
                if (past < 5000L) {
                    Logger.error("yy-audio", "[conn-biz]start try TCP conn after TCP break, past ms:" + past);
                    udpSocket.add(new TcpRetryTask(this, 5000L - past, past));
                } else {
                    requestNewAddrs();
                    tryTcpConnect();
                }
            }
        }
    }
}
