/*
 * Base of a media connection to one ip:port. It holds either an EncryptedLink (TCP) or a
 * network-level UdpLink (UDP) as its socket and acts as that socket's PacketHandler. The socket
 * drives it: onOpen calls the subclass's onConnectStart, onClose queues a DisconnectTask, and
 * onPacket counts traffic and routes each packet to a DataListener registered by URI, falling back
 * to the general callback. Subclasses register their handlers, run their timers on the shared
 * LinkManager and stop them in stopTasks; those tasks and handlers also read and write the
 * handlers map and pingMissCount.
 */
package com.lorlator.mobile.connection;

import android.util.SparseArray;

import com.lorlator.mobile.audio.cache.RttListener;
import com.lorlator.mobile.audio.stat.data.P2pPingSummary;
import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.AbstractConnection;
import com.lorlator.mobile.video.network.EncryptedLink;
import com.lorlator.mobile.video.network.LinkManager;
import com.lorlator.mobile.video.network.PacketHandler;
import com.lorlator.mobile.video.packet.HeaderUtil;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MediaLink implements PacketHandler {
    /**
     * One shared ReadyListener whose onReady does nothing, for callers that need no readiness
     * notice.
     */
    public static final ReadyListener NOOP_LISTENER = new NoopListener();

    public final String label;
    public final boolean tcp;
    public final int ip, port, channel;

    /**
     * Byte totals add an estimated header size to each packet: 40 bytes for TCP and 28 for UDP.
     */
    private long recvBytes = 0, sendBytes = 0;
    /**
     * Packet counts (recvCount and sendCount) grow only for UDP links; on TCP they stay 0.
     */
    private int recvCount = 0;
    private AtomicInteger sendCount = new AtomicInteger(0);
    private boolean started = false;
    private long lastTime = 0;

    protected LinkManager transport;
    protected SessionListener linkCallback;
    protected RttListener rttListener;
    protected DataListener callback;
    protected SparseArray handlers;

    // track how many PING not replied
    protected AtomicInteger pingMissCount;

    private LinkQualityMeter stats = new LinkQualityMeter();

    // wrap the real network connection
    private AbstractConnection socket;

    public MediaLink(LinkManager transport,
                     int channel,
                     int ip,
                     int port,
                     boolean tcp,
                     SessionListener callback) {
        this.transport = transport;
        this.tcp = tcp;
        this.ip = ip;
        this.port = port;
        this.channel = channel;

        // The int address is turned into a dotted host string by NetworkUtils.intToIp before the
        // socket address is built.
        InetSocketAddress addr = new InetSocketAddress(NetworkUtils.intToIp(ip), port);
        if (tcp) {
            this.socket = new EncryptedLink(transport, addr, this);
            this.label = "[TCP]" + addr;
        } else {
            // Fully qualified because this package has its own UdpLink, which is a MediaLink
            // rather than a socket.
            this.socket = new com.lorlator.mobile.video.network.UdpLink(transport, addr, this);
            this.label = "[UDP]" + addr;
        }
        this.linkCallback = callback;
        this.pingMissCount = new AtomicInteger(0);
        this.handlers = new SparseArray();
    }

    // ==========================================================
    //             Abstract methods
    // ==========================================================
    public abstract void startLogin();
    public abstract void sendLeave();
    public abstract void startSlave();
    //
    public abstract boolean isLoggedIn();
    public abstract void onConnectStart();
    //
    public abstract void stopTasks();
    public abstract int getRtt();
    public abstract int getLossRate();
    //
    public abstract void setAudioSink(P2pPingSummary sink);

    // ==========================================================
    //             Public methods
    // ==========================================================

    public final boolean isConnected() {
        return socket.open();
    }

    // close the socket, stop all tasks
    public final void disconnect() {
        this.socket.close();
        // stopTasks lets each subclass remove whichever of its timers match its current state.
        this.stopTasks();
    }

    // unique key
    public final long getLinkKey() {
        // Port fills the high 32 bits and ip the low 32. The mask keeps a negative ip from
        // sign-extending: ip -1 with port 5000 gives 0x0000138800000000 | 0xFFFFFFFF, while
        // without the mask the whole key would become -1.
        return ((long) port << 32) | (ip & 0xFFFFFFFFL);
    }

    public final long getRecvBytes() {
        return recvBytes;
    }

    public final long getSendBytes() {
        return sendBytes;
    }

    public final int getRecvCount() {
        return recvCount;
    }

    public final int getSendCount() {
        return sendCount.get();
    }

    // ==========================================================
    //             Implements of PacketHandler
    // ==========================================================
    @Override
    public final void onOpen() {
        // TcpLink starts its login here; UdpLink does nothing.
        this.onConnectStart();
    }

    @Override
    public final void onClose() {
        // The break is reported through a task queued on the transport rather than inside the
        // socket's close callback.
        transport.add(new DisconnectTask(this));
    }

    @Override
    public final void onPacket(ByteBuffer buffer) {
        int type = -1;

        // Any received packet, of any URI, clears the miss count, so PingTask's count measures
        // silence rather than unanswered pings only.
        this.pingMissCount.set(0);

        // count data size
        if (tcp) {
            // +40 byte for IP/TCP header
            this.recvBytes += buffer.limit() + 40;
        } else {
            // +28 byte for IP/UDP header
            this.recvBytes += buffer.limit() + 28;

            // Example: a 100-byte UDP payload adds 128 to recvBytes and 1 to recvCount.
            this.recvCount += 1;
        }

        // read the URI
        type = HeaderUtil.readUri(buffer);

        // Little-endian order is needed for the absolute reads at offsets 0 and 26 below, and the
        // buffer keeps this order when it reaches the handlers.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // is it in compact form?
        boolean isCompact = ((buffer.getInt(0) & (1 << 31)) != 0);
        // A compact header is flagged by the top bit of the first little-endian int. Its type
        // replaces the URI read above: type 2 is accepted, type 4 only when SdkConfig enables it,
        // and anything else is logged and dropped.
        if (isCompact) {
            int t = HeaderUtil.readType(buffer);
            if (t == 4) {
                if (SdkConfig.getInstance().isCompactType4Enabled()) {
                    type = 4;
                } else {
                    type = -1;
                }
            } else if (t == 2) {
                type = 2;
            } else {
                type = -1;
            }
            if (type == -1) {
                Logger.error("yy-audio", "[medialink]drop compact header packet with unknown uri=" + HeaderUtil.readType(buffer));
                return ;
            }
        }

        // packets of this URI are routed by the id at offset 26
        if (type == 3584514) {
            // For this URI the lookup key is the int at offset 26, not the URI, so ids and URIs
            // share one handlers map.
            int seq = buffer.getInt(26);
            DataListener handler = (DataListener) this.handlers.get(seq);
            if (handler != null) {
                handler.onData(type, buffer);
            } else if (callback != null) {
                callback.onData(type, buffer);
            }
        } else {
            // A missing or null handler falls back to callback; with neither set, the packet is
            // dropped silently.
            DataListener handler = (DataListener) this.handlers.get(type);
            if (handler != null) {
                handler.onData(type, buffer);
            } else if (callback != null) {
                callback.onData(type, buffer);
            }
        }
    }

    public final void dispatchP2p(ByteBuffer buffer) {
        if (this.callback != null) {
            // Goes straight to callback with URI 41218, bypassing the handlers map, so
            // P2pPingHandler (registered for 41218) is not called again for the same packet.
            this.callback.onData(41218, buffer);
        }
    }

    protected final void registerHandler(int type, DataListener handler) {
        // A later registration for the same key replaces the earlier one, and registering null
        // makes that URI fall back to callback.
        this.handlers.put(type, handler);
    }

    public final void setCallback(DataListener callback) {
        this.callback = callback;
    }

    public final void setRttListener(RttListener callback) {
        this.rttListener = callback;
    }

    public final boolean send(ByteBuffer buffer) {
        // The byte and packet counters are updated whether or not the socket reports success.
        boolean ret = this.socket.send(buffer);

        if (tcp) {
            this.sendBytes += buffer.limit() + 40;
        } else {
            this.sendBytes += buffer.limit() + 28;
            this.sendCount.incrementAndGet();
        }

        return ret;
    }

    public final LinkQualityMeter getStats() {
        // The same meter instance is used by KeepaliveTask for every probe it sends.
        return stats;
    }
}
