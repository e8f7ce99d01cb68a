/*
 * Drives UDP hole punching between two peers over one DatagramChannel. It registers with a server
 * through a punch request and sends try-punch packets to the peer's public and local addresses.
 * Once a try-punch ack arrives, it switches to heartbeats and a connection check. The periodic
 * tasks run on a "p2p-write" HandlerThread and share this object's addresses, counters and flags,
 * while a P2pReadThread reads the socket. start must come first, because it creates the handler
 * and socket the tasks use. On success, onPunchDone hands the socket to a P2pChannel through the
 * listener; the give-up paths in the tasks and in onPunchDone call listener.onBothConnected.
 */
package com.lorlator.mobile.video.p2p;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.NetworkUtil;
import com.lorlator.mobile.video.ChannelInfo;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.P2pChannel;
import com.lorlator.mobile.video.p2p.modified.PunchListener;
import com.lorlator.mobile.video.stat.MovingAverage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.TimeUnit;

public final class HolePuncher
        implements
        com.lorlator.mobile.video.p2p.modified.HolePuncher {
    private static final int SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(1L);

    private P2pReadThread worker;
    private HandlerThread thread;

    Handler handler;
    DatagramChannel socket;
    SocketAddress peerAddr;
    /**
     * punchStarted keeps the public and local punch tasks from being posted twice; requestSent
     * does the same for the punch request.
     */
    private boolean punchStarted = false;
    private boolean requestSent = false;

    /**
     * heartbeatCount counts heartbeats sent, and lastRecvTime is the uptime of the last keep-alive
     * received, with 0 meaning none. ConnCheckTask derives connected from both.
     */
    int heartbeatCount = 0;
    long lastRecvTime = 0L;
    boolean connected = false;
    /**
     * keepAliveCount counts keep-alives received. ConnCheckTask needs it and ackCount to each
     * reach 20 before it calls onPunchDone.
     */
    int keepAliveCount = 0;
    int ackCount = 0;

    /**
     * onPunchDone compares these two averages to decide whether the direct path is worth using.
     */
    MovingAverage punchRtt = new MovingAverage(10);
    MovingAverage totalRtt = new MovingAverage(10);

    SocketAddress publicAddr;
    SocketAddress localAddr;
    SocketAddress backAddr;
    SocketAddress serverAddr;

    ChannelInfo config;

    PunchListener listener;
    /**
     * Each task is created once per puncher and reposts itself through these fields, so it keeps
     * its attempt and sequence counters for the life of this object.
     */
    Runnable requestPunchTask = new RequestPunchTask(this);

    Runnable publicTask = new PublicPunchTask(this);

    Runnable localTask = new LocalPunchTask(this);

    Runnable backTask = new BackPunchTask(this);

    Runnable heartbeatTask = new HeartbeatTask(this);

    Runnable connCheckTask = new ConnCheckTask(this);
    /**
     * Fixed backing arrays are reused for every heartbeat (18 bytes) and every keep-alive ack (22
     * bytes).
     */
    private byte[] heartbeatBuf = new byte[18];
    private byte[] keepAliveBuf = new byte[22];

    private boolean isCaller = false;
    volatile boolean finished = false;
    /**
     * punchSent stops RequestPunchTask once this side has answered a peer's try punch. gotTryAck
     * stops the three punch tasks.
     */
    boolean punchSent = false;
    boolean gotTryAck = false;

    @Override
    public final void setListener(
            PunchListener listener) {
        this.listener = listener;
    }

    @Override
    public final void start(boolean isCaller, SocketAddress svrAddr, ChannelInfo config) {
        Logger.debug("yy-video-p2p", "##puncher start:" + isCaller + ", svr:" + svrAddr);

        // The handler thread is created first because every task is posted to it.
        this.thread = new HandlerThread("p2p-write");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());

        this.isCaller = isCaller;
        this.serverAddr = svrAddr;
        this.config = config;

        try {
            this.socket = DatagramChannel.open();
            // bind(null) picks an ephemeral local port, which RequestPunchTask later reports to
            // the server.
            this.socket.socket().bind(null);
            this.socket.configureBlocking(true);
            this.socket.socket().setSoTimeout(SOCKET_TIMEOUT_MS);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure, the handler thread stays running but no reader or request is started.
            return;
        }

        this.worker = new P2pReadThread(this);
        this.worker.start();

        // Only the caller sends a request at once; the callee sends its request from
        // onPunchRequest.
        if (this.isCaller) {
            Logger.debug("yy-video-p2p", "isCaller=" + this.isCaller + ",requestPunch");
            scheduleRequestPunch();
            requestSent = true;
        }
    }

    @Override
    public final void stop(boolean force) {
        // This lock is the same one onPunchDone holds while taking the socket, so stop sees either
        // the socket or null.
        synchronized (this) {
            Logger.debug("yy-video-p2p", "##puncher stop..peer=" + this.peerAddr);

            this.punchStarted = false;
            this.requestSent = false;

            if (this.thread != null) {
                this.thread.quit();
                // force must be false when stop runs on the p2p-write thread itself, as the tasks
                // do, because joining the current thread never returns.
                if (force) {
                    try {
                        this.thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.thread = null;
            }

            if (this.worker != null) {
                // The reader thread is always joined; it is interrupted as well only when force is
                // set.
                this.worker.stopReading();
                if (force) this.worker.interrupt();
                try {
                    this.worker.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.worker = null;
            }

            if (this.socket != null) {
                try {
                    Logger.error("yy-p2p", "[hole-puncher]close current UdpChannel.");
                    this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.socket = null;
            }

            this.isCaller = false;
            this.finished = false;
            this.punchSent = false;
            this.gotTryAck = false;

            Logger.debug("yy-video-p2p", "P2pHolePuncher:stop");
        }
    }

    private void scheduleRequestPunch() {
        this.handler.post(this.requestPunchTask);
    }

    @Override
    public final void onPunchRequest(ByteBuffer buffer) {
        // The peer's local and public endpoints are stored before the punch tasks are posted, so
        // each task's first run finds them.
        PunchAddressInfo punchAddrInfo = PunchAddressInfo.parse(buffer);
        this.localAddr = NetworkUtil.toSocketAddress(punchAddrInfo.localIp, punchAddrInfo.localPort);
        this.publicAddr = NetworkUtil.toSocketAddress(punchAddrInfo.publicIp, punchAddrInfo.publicPort);
        Logger.debug("yy-p2p", "peer local addr:" + this.localAddr);
        Logger.debug("yy-p2p", "peer public addr:" + this.publicAddr);

        Logger.debug("yy-video-p2p", "P2pHolePuncher:onPunchRequest()");
        // Later requests update the addresses but do not post the public and local tasks again.
        if (!this.punchStarted) {
            this.handler.post(this.publicTask);
            this.handler.post(this.localTask);
            this.punchStarted = true;
        }

        // The callee sends its own request the first time it hears from the peer, so each side
        // sends one.
        if ((!this.isCaller) && (!this.requestSent)) {
            scheduleRequestPunch();
            this.requestSent = true;
        }
    }

    /**
     * Answers a peer's try punch with an ack that echoes its sessionId and seq. Setting punchSent
     * stops RequestPunchTask on its next run.
     */
    public final void sendPunchPacket(SocketAddress addr, TryPunchPacket tryPunch) {
        this.punchSent = true;
        TryPunchAckPacket tpResp = new TryPunchAckPacket();
        tpResp.sessionId = tryPunch.sessionId;
        tpResp.seq = tryPunch.seq;
        tpResp.rtt = this.config.selfId;
        ByteBuffer buffer = ByteBuffer.allocate(22);
        tpResp.encode(buffer);
        try {
            this.socket.send(buffer, addr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void onTryPunchAck() {
        Logger.debug("yy-video-p2p", "P2pHolePuncher:onTryPunchAck");
        // gotTryAck ends the punch tasks on their next run, and the heartbeat and connection-check
        // loops start together.
        this.gotTryAck = true;
        this.handler.post(this.heartbeatTask);
        this.handler.post(this.connCheckTask);
    }

    public final void sendHeartbeat() {
        KeepAlivePacket kpPkt = new KeepAlivePacket();
        kpPkt.sessionId = this.config.selfId;
        // Uptime is truncated to int, and the receiving side's onKeepAlive echoes it back.
        kpPkt.timestamp = (int) SystemClock.uptimeMillis();
        ByteBuffer buffer = ByteBuffer.wrap(this.heartbeatBuf);
        kpPkt.encode(buffer);
        Logger.debug("yy-video-p2p", "P2pHolePuncher:heartBeat()");
        int localPort = this.socket.socket().getLocalPort();
        Logger.debug("yy-p2p", "send heartbeat:" + NetworkUtil.getLocalIpAddress() + ":" + localPort + "-->" + this.peerAddr);

        try {
            this.socket.send(buffer, this.peerAddr);
            // A heartbeat is counted only when its send succeeds.
            this.heartbeatCount += 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the keep-alive and records its arrival time for ConnCheckTask. It then replies with
     * an ack that echoes the sender's timestamp and carries this engine's RTT.
     */
    public final void onKeepAlive(SocketAddress peerAddr, KeepAlivePacket keepAlive) {
        Logger.verbose("yy-p2p", "p2p keep-alive:" + (keepAlive.sessionId) + " @ " + (keepAlive.timestamp));
        this.keepAliveCount += 1;
        this.lastRecvTime = SystemClock.uptimeMillis();
        KeepAliveAckPacket kpAckPkt = new KeepAliveAckPacket();
        kpAckPkt.sessionId = keepAlive.sessionId;
        kpAckPkt.echoTimestamp = keepAlive.timestamp;
        kpAckPkt.rtt = VideoEngine.getNetworkAddress().getRtt();
        ByteBuffer buffer = ByteBuffer.wrap(this.keepAliveBuf);
        kpAckPkt.encode(buffer);
        try {
            Logger.debug("yy-p2p", "p2p keep-alive ack to:" + peerAddr);
            // The socket is read once into a local because onPunchDone and stop can set it to null
            // meanwhile; with a null socket, the ack is not sent.
            DatagramChannel channel = this.socket;
            if (channel != null)
                channel.send(buffer, peerAddr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void onPunchDone() {
        DatagramChannel channel;
        // The socket is taken and cleared under the lock before stop, so stop does not close it.
        synchronized (this) {
            channel = this.socket;
            this.socket = null;
        }

        stop(false);

        int punchAverage = this.punchRtt.getAverage();
        int totalAverage = this.totalRtt.getAverage();
        Logger.debug("yy-video-p2p", "[HolePuncher]hole punch done. p2p RTT=" + punchAverage + ", total RTTMS=" + totalAverage);
        // The direct path is used only if it is more than 10% faster and under 1 s. For example,
        // punch 100 ms against total 120 ms gives 110 < 120 and is accepted, while against total
        // 105 ms it is rejected.
        if ((punchAverage * 1.1 < totalAverage) && (punchAverage < 1000)) {
            Logger.debug("yy-video-p2p", "onPunchSucceed()");
            P2pChannel p2pChannel = new P2pChannel(channel, (InetSocketAddress) this.peerAddr);
            if (p2pChannel.connect()) {
                p2pChannel.setFlag(false);
                p2pChannel.setPingEnabled(false);
                p2pChannel.setCheckEnabled(false);
                p2pChannel.setBlocking(false);
                this.listener.onChannelReady(p2pChannel);
                // channel is cleared so the socket, now owned by p2pChannel, is not closed below.
                channel = null;
            } else {
                this.listener.onBothConnected();
            }
        } else {
            this.listener.onBothConnected();
        }
        // Both fallback branches reach this point with the socket still held, and it is closed
        // here.
        if (channel != null)
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
}
