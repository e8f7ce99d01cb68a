/*
 * Runs UDP hole punching to one peer and then carries traffic over the punched socket. startPunch
 * opens a RawUdpLink and arms a PunchTimeoutTask that, about once a second, runs every active
 * PunchTask in tasks. RequestPunchTask sends punch requests to the target, PunchAckTasks send
 * TryPunch packets to candidate peer addresses, and a KeepAliveTask heartbeats the connected peer.
 * onPacket and dispatch advance the state flags as punch and link-use messages arrive, and
 * outcomes go to PunchCallback. stopPunch deactivates the tasks, closes the socket and clears the
 * flags so startPunch can run again.
 */
package com.lorlator.mobile.connection.p2p;

import android.text.TextUtils;

import com.lorlator.mobile.audio.cache.MediaStatusListener;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.connection.DataListener;
import com.lorlator.mobile.connection.LinkQualityMeter;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.LinkManager;
import com.lorlator.mobile.video.network.LinkListener;
import com.lorlator.mobile.video.network.RawUdpLink;
import com.lorlator.mobile.video.network.TimeoutTask;
import com.lorlator.mobile.video.p2p.ControlHeader;
import com.lorlator.mobile.video.p2p.PacketHeader;
import com.lorlator.mobile.video.p2p.PunchAddressInfo;
import com.lorlator.mobile.video.p2p.TryPunchAckPacket;
import com.lorlator.mobile.video.p2p.TryPunchPacket;
import com.lorlator.mobile.video.packet.HeaderUtil;
import com.lorlator.mobile.video.packet.PacketUtil;
import com.lorlator.mobile.video.packet.UriHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;

public final class HolePuncher implements UriHandler, LinkListener {
    private int appId;
    private ByteBuffer sendBuffer15;
    private volatile boolean running;
    private int uid;
    /**
     * Shared by the TryPunch ack and the link-use reply; each use clears it before encoding.
     */
    private ByteBuffer sendBuffer = ByteBuffer.allocate(10250);
    /**
     * Stored as a short, so ports above 32767 read back negative and users mask them with 65535.
     */
    private short localPort;
    /**
     * Set by the first forwarded punch request in dispatch so later forwards are ignored.
     */
    private boolean remoteRequested = false;
    /**
     * Set when any TryPunch arrives; RequestPunchTask stops once it sees this through
     * isPunchReady.
     */
    private boolean tryPunchReceived = false;
    /**
     * Set by the first TryPunchAck; every PunchAckTask stops once it sees this through
     * isRemoteRequested.
     */
    private boolean punchConnected = false;
    /**
     * True from onPunchSucceeded until stopUsingP2pLink or stopPunch; it gates getRtt and the
     * link-use replies.
     */
    private boolean p2pReady = false;
    private SocketAddress punchTarget;
    /**
     * Fixed by the first TryPunchAck; after that, TryPunch and TryPunchAck packets from any other
     * address are ignored.
     */
    private SocketAddress peerAddress;
    private RawUdpLink socket;
    private int peerId;
    private TimeoutTask timeoutTask;
    private PunchCallback callback;
    private PunchTask tryPunchTask;
    private PunchTask remotePunchTask;
    private PunchTask peerPunchTask;
    private PunchTask punchAckTask;
    private KeepAliveTask keepAliveTask;
    private DataListener dataListener;
    private int recvCount = 0;
    private int sendCount = 0;
    private long recvBytes = 0;
    private long sentBytes = 0;
    private LinkManager transport;
    private LinkQualityMeter stats;
    /**
     * Tasks run on each tick; inactive ones are removed during the tick, and startPunch empties
     * the set.
     */
    HashSet tasks;
    private MediaStatusListener linkListener;

    public HolePuncher(LinkManager transport, int uid, int appId, PunchCallback callback) {
        this.transport = transport;
        this.uid = uid;
        this.appId = appId;
        this.callback = callback;
        this.running = false;
        this.sendBuffer15 = null;
        this.tasks = new HashSet();
        this.stats = new LinkQualityMeter();
    }

    /**
     * Returns whether a TryPunch has been received.
     */
    public final boolean isPunchReady() {
        return this.tryPunchReceived;
    }

    /**
     * Returns whether a TryPunchAck has fixed the peer.
     */
    public final boolean isRemoteRequested() {
        return this.punchConnected;
    }

    /**
     * Returns whether the p2p link is currently in use.
     */
    public final boolean isTryPunchReceived() {
        return this.p2pReady;
    }

    public final int getUid() {
        return this.uid;
    }

    public final int getAppId() {
        return this.appId;
    }

    public final short getLocalPort() {
        return this.localPort;
    }

    public final SocketAddress getPunchTarget() {
        return this.punchTarget;
    }

    public final SocketAddress getPeerAddress() {
        return this.peerAddress;
    }

    public final LinkQualityMeter getStats() {
        return this.stats;
    }

    public final void startPunch(SocketAddress target, boolean requestRemote) {
        // A second start while running is ignored, keeping one socket and one tick chain.
        if (this.running) {
            Logger.warn("yy-p2p", "[p2p]puncher already started.");
            return;
        }
        Logger.warn("yy-p2p", "[p2p]puncher start.");
        this.punchTarget = target;
        this.socket = new RawUdpLink(this.transport, this);
        this.socket.open();
        this.localPort = (short) this.socket.getLocalAddress().getPort();
        this.running = true;
        this.tasks.clear();
        // The tick is armed before tasks are added; the set is only read when the timeout fires a
        // second later.
        startPunchTask();
        // The request task is always created but is scheduled here only when requestRemote is
        // true; otherwise dispatch adds it on the first forwarded punch request.
        this.tryPunchTask = new RequestPunchTask();
        if (requestRemote) {
            addRemoteTask();
        }
        this.callback.onPunchReset();
    }

    public final void stopPunch() {
        // Tasks are deactivated rather than removed, and the tick itself is withdrawn from the
        // transport further down.
        this.running = false;
        if (this.tryPunchTask != null) {
            this.tryPunchTask.deactivate();
        }
        if (this.peerPunchTask != null) {
            this.peerPunchTask.deactivate();
        }
        if (this.remotePunchTask != null) {
            this.remotePunchTask.deactivate();
        }
        if (this.punchAckTask != null) {
            this.punchAckTask.deactivate();
            // Cleared so a later TryPunch may start a new ack task.
            this.punchAckTask = null;
        }
        if (this.keepAliveTask != null) {
            this.keepAliveTask.deactivate();
        }
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
            this.punchTarget = null;
        }
        if (this.timeoutTask != null) {
            this.transport.remove(this.timeoutTask);
        }
        this.remoteRequested = false;
        this.tryPunchReceived = false;
        this.punchConnected = false;
        this.p2pReady = false;
        this.peerAddress = null;
    }

    public final void exchangeLinkInfo(boolean isP2pLink) {
        // Needs a peer fixed by a TryPunchAck; before that the call only logs.
        if (this.peerAddress == null) {
            Logger.error("yy-p2p", "peer addr is not ready yet.");
            return;
        }
        PacketHeader packet = new PacketHeader();
        packet.sequence = this.uid;
        packet.setFlag(isP2pLink);
        Logger.info("yy-p2p", "exchangeP2pLinkInfo useP2pLink = " + isP2pLink);
        // Allocated once on first use as a little-endian buffer and reused for each exchange.
        if (this.sendBuffer15 == null) {
            this.sendBuffer15 = ByteBuffer.allocate(15);
            this.sendBuffer15.order(ByteOrder.LITTLE_ENDIAN);
        }
        this.sendBuffer15.clear();
        packet.encode(this.sendBuffer15);
        sendToPeer(this.sendBuffer15, this.peerAddress);
    }

    public final boolean isRunning() {
        return this.running;
    }

    @Override
    public final void onPacket(ByteBuffer packet, SocketAddress from) {
        this.recvCount++;
        // 28 bytes of IP and UDP header per datagram
        this.recvBytes += (long) (packet.limit() + 28);
        if (PacketUtil.isControlPacket(packet)) {
            int sid = HeaderUtil.readType(packet);
            if (this.dataListener != null) {
                this.dataListener.onData(sid, packet);
            } else {
                Logger.error("yy-p2p", "[HolePuncher]unknown compact p2p msg, uri=" + sid);
            }
        } else {
            int uri = PacketUtil.readUri(packet);
            SocketAddress addr;
            switch (uri) {
                case 5377026:
                    Logger.info("yy-p2p", "[HolePuncher]##TryPunch received:" + from);
                    TryPunchPacket punch = TryPunchPacket.parse(packet);
                    // The flag and peer id are recorded before the source check, so a TryPunch
                    // from a second address still stops the request task.
                    this.tryPunchReceived = true;
                    this.peerId = punch.sessionId;
                    if (this.peerAddress != null) {
                        addr = this.peerAddress;
                        boolean isCurPeer;
                        // Compares host string and port; any pair that is not two
                        // InetSocketAddress values counts as a different peer.
                        if (from instanceof InetSocketAddress && addr instanceof InetSocketAddress) {
                            InetSocketAddress rawAddr1 = (InetSocketAddress) from;
                            InetSocketAddress rawAddr2 = (InetSocketAddress) addr;
                            isCurPeer = TextUtils.equals(rawAddr1.getAddress().getHostAddress(), rawAddr2.getAddress().getHostAddress()) && rawAddr1.getPort() == rawAddr2.getPort();
                        } else {
                            isCurPeer = false;
                        }
                        if (!isCurPeer) {
                            Logger.error("yy-p2p", "[p2p]ignore TryPunch msg from second hole:" + from + ",cur peer=" + this.peerAddress);
                            return;
                        }
                    }
                    TryPunchAckPacket ack = new TryPunchAckPacket();
                    // The ack carries this side's uid in its rtt field and echoes the sender's
                    // session id and sequence.
                    ack.rtt = this.uid;
                    ack.sessionId = punch.sessionId;
                    ack.seq = punch.seq;
                    this.sendBuffer.clear();
                    ack.encode(this.sendBuffer);
                    sendToPeer(this.sendBuffer, from);
                    // At most one such ack task exists, and none starts once a TryPunchAck has
                    // connected the peer.
                    if (!this.punchConnected && this.punchAckTask == null) {
                        this.punchAckTask = new PunchAckTask(from);
                        this.tasks.add(this.punchAckTask);
                    }
                    return;
                case 5377282:
                    Logger.info("yy-p2p", "[HolePuncher]##TryPunchAck received:" + from);
                    // Only the first ack decides the peer, and it starts the keepalive heartbeat
                    // toward that address.
                    if (this.peerAddress == null) {
                        Logger.info("yy-p2p", "[p2p]on punch connected, connected peer:" + from);
                        this.peerAddress = from;
                        this.punchConnected = true;
                        MediaStatusListener linkListener = this.linkListener;
                        this.keepAliveTask = new KeepAliveTask(from);
                        this.tasks.add(this.keepAliveTask);
                        return;
                    } else if (!from.equals(this.peerAddress)) {
                        Logger.warn("yy-p2p", "[p2p]on punch connected, ignore other peer:" + from);
                        return;
                    } else {
                        return;
                    }
                case 5378050:
                    // Keepalive packets are dropped until a peer is connected and its keepalive
                    // task exists.
                    if (this.keepAliveTask != null) {
                        this.keepAliveTask.onKeepAliveReceived(this, packet, from);
                        return;
                    }
                    return;
                case 5378306:
                    if (this.keepAliveTask != null) {
                        this.keepAliveTask.onKeepAliveAck(this, packet, from);
                    }
                    return;
                case 5378562:
                    PacketHeader header = new PacketHeader();
                    header.decode(packet);
                    Logger.info("yy-p2p", "onPCanUseP2pLink useP2pLink = " + header.isFlagSet());
                    // A set flag is the peer asking to use the link: the callback decides, and the
                    // answer goes back as a ControlHeader carrying this side's uid. A clear flag
                    // means the peer stops, so a link in use is dropped.
                    if (header.isFlagSet()) {
                        boolean useP2pLink = this.callback.canUseP2pLink(this);
                        ControlHeader header2 = new ControlHeader();
                        header2.sequence = this.uid;
                        header2.setFlag(useP2pLink);
                        this.sendBuffer.clear();
                        header2.encode(this.sendBuffer);
                        sendToPeer(this.sendBuffer, from);
                        return;
                    }
                    if (this.p2pReady) {
                        stopUsingP2pLink();
                    }
                    return;
                case 5378818:
                    ControlHeader tmpHeader = new ControlHeader();
                    tmpHeader.decode(packet);
                    Logger.info("yy-p2p", "onPCanUseP2pLinkAck useP2pLink = " + tmpHeader.isFlagSet());
                    // Flag set while not ready starts the link, and flag clear while ready stops
                    // it; the other two combinations change nothing.
                    if (!tmpHeader.isFlagSet()) {
                        if (!this.p2pReady) {
                            return;
                        }
                    } else if (this.p2pReady) {
                        return;
                    } else {
                        onPunchSucceeded();
                        return;
                    }
                    stopUsingP2pLink();
                    return;
                default:
                    if (this.dataListener != null) {
                        this.dataListener.onData(uri, packet);
                        return;
                    } else {
                        Logger.error("yy-p2p", "[HolePuncher]unknown p2p msg, uri=" + uri);
                        return;
                    }
            }
        }
    }

    @Override
    public final void onError() {
        // A socket error counts as a local failure, so the callback gets true.
        Logger.error("yy-p2p", "[p2p-puncher]raw UDP link error, stop punch.");
        stopPunch();
        this.callback.onPunchFinished(this, true);
    }

    public final void stopUsingP2pLink() {
        Logger.error("yy-p2p", "[p2p]#### stop using p2p link.");
        // Only clears p2pReady; the socket and keepalive keep running, and the callback gets
        // false.
        this.p2pReady = false;
        this.callback.onPunchFinished(this, false);
    }

    public final void onRemotePunchFailed() {
        Logger.error("yy-p2p", "[p2p]#### remote punch failed.");
        // Stops everything like onPunchFailed but reports false instead of true.
        stopPunch();
        this.callback.onPunchFinished(this, false);
    }

    public final void onPunchFailed() {
        Logger.error("yy-p2p", "[p2p]#### punch failed.");
        stopPunch();
        this.callback.onPunchFinished(this, true);
    }

    public final void onPunchSucceeded() {
        Logger.error("yy-p2p", "[p2p]#### punch succeed, peer addr:" + this.peerAddress);
        this.p2pReady = true;
        // Connecting the socket to the peer once lets sendToPunchSocket send without an address.
        if (!this.socket.isConnected()) {
            this.socket.connect(this.peerAddress);
        }
        this.callback.onPunchConnected(this);
    }

    public final boolean sendToPeer(ByteBuffer packet, SocketAddress target) {
        // Returns false without counting when no socket is open; otherwise counts the packet plus
        // 28 header bytes and returns the link's result.
        boolean ok = false;
        if (this.socket != null) {
            this.sendCount++;
            this.sentBytes += (long) (packet.limit() + 28);
            ok = this.socket.sendTo(packet, target);
        }
        return ok;
    }

    public final boolean sendToPunchSocket(ByteBuffer packet) {
        boolean ok = false;
        // Sends only over a socket that onPunchSucceeded has already connected.
        if (!(this.socket == null || !this.socket.isConnected())) {
            this.sendCount++;
            this.sentBytes += (long) (packet.limit() + 28);
            ok = this.socket.send(packet);
        }
        return ok;
    }

    final void startPunchTask() {
        // Each call arms a new one-second timeout; PunchTimeoutTask calls this after every pass to
        // keep ticking.
        this.timeoutTask = new PunchTimeoutTask(this);
        this.transport.add(this.timeoutTask);
    }

    @Override
    public final void dispatch(int uri, ByteBuffer packet) {
        if (uri == 5376770) {
            PunchAddressInfo inf = PunchAddressInfo.parse(packet);
            // Only the first forward is handled, and the peer's local and public addresses each
            // get their own TryPunch task, since either may reach it.
            if (!this.remoteRequested) {
                // Masking turns a negative short port into its unsigned value; for example, -1
                // becomes 65535.
                InetSocketAddress localPeer = new InetSocketAddress(NetworkUtils.intToIp(inf.localIp), inf.localPort & 65535);
                InetSocketAddress publicPeer = new InetSocketAddress(NetworkUtils.intToIp(inf.publicIp), inf.publicPort & 65535);
                Logger.info("yy-p2p", "[p2p]recv punch request forward:" + localPeer + "," + publicPeer);
                this.remotePunchTask = new PunchAckTask(localPeer);
                this.peerPunchTask = new PunchAckTask(publicPeer);
                this.tasks.add(this.remotePunchTask);
                this.tasks.add(this.peerPunchTask);
                addRemoteTask();
                this.remoteRequested = true;
            }
        }
    }

    private void addRemoteTask() {
        // Adding a task already in the set has no effect because tasks is a HashSet.
        this.tasks.add(this.tryPunchTask);
    }

    public final void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public final void setLinkListener(MediaStatusListener listener) {
        this.linkListener = listener;
    }

    public final long getRecvBytes() {
        return this.recvBytes;
    }

    public final long getSentBytes() {
        return this.sentBytes;
    }

    public final int getRtt() {
        // Returns 0 unless the link is in use with a heartbeat, and -1 before the first keepalive
        // ack arrives.
        if (!this.p2pReady || this.keepAliveTask == null) {
            return 0;
        }
        return this.keepAliveTask.getRtt();
    }
}
