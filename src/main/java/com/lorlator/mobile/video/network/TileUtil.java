/*
 * Maintains one connected UDP socket to a single address, reading it either by caller pulls
 * through receive() (blocking mode) or by the network controller invoking close() once per ready
 * datagram (non-blocking mode); setBlocking() switches between the two and keeps the controller
 * registration in step. Both read paths and sendPacket() add each datagram's size plus 28 bytes of
 * UDP and IP headers to the byte counters. In non-blocking mode with P2P enabled, close() answers
 * punch messages with pair replies and turns pair replies into RTT samples, while onBeat() sends
 * the periodic punch. disconnect() sets closed first, so later I/O failures no longer reach
 * onConnBreak.
 */
package com.lorlator.mobile.video.network;

import android.os.SystemClock;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.p2p.PairPacket;
import com.lorlator.mobile.video.p2p.PunchPacketV2;
import com.lorlator.mobile.video.packet.PacketHeader;
import com.lorlator.mobile.video.packet.PacketUtil;
import com.lorlator.mobile.video.stat.MovingAverage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.util.concurrent.TimeUnit;

/**
 * UDP heartbeat channel. In blocking mode the owner pulls datagrams through receive(). In
 * non-blocking mode it is registered with the network controller, and close() reads and handles
 * one datagram per call.
 */
public final class TileUtil extends HeartbeatChannel {
    /**
     * Returned by getPingInterval(); 3000 ms once the static block runs.
     */
    private static long connectTimeout;
    /**
     * Returned by getCheckInterval(); 3000 ms once the static block runs.
     */
    private static long retryInterval;
    private long bytesReceived;
    private long bytesSent;
    private DatagramChannel channel;
    private boolean closed;
    private InetSocketAddress address;
    /**
     * Starts true because connect() opens the channel in blocking mode; isConnected() reports this
     * flag.
     */
    private boolean blocking = true;
    /**
     * Direct 1400-byte buffer reused by receive() and close(). A datagram longer than this has its
     * excess silently discarded by DatagramChannel.
     */
    ByteBuffer readBuffer = ByteBuffer.allocateDirect(1400);
    /**
     * Number of datagrams read on either path; a read of 0 bytes does not count.
     */
    private int readCount;
    /**
     * Backing array for the pair reply that close() sends back for each punch message.
     */
    private byte[] replyBuffer = new byte[40];
    public static int socketTimeout;
    /**
     * Collects the RTT samples taken from pair replies in close(); getAvgRtt() reads its average.
     */
    private MovingAverage rttEstimator;
    private int writeCount;
    /**
     * Uptime of the last punch sent by onBeat(), used to space punches at least 1000 ms apart.
     */
    private long lastPingTime2;
    /**
     * Backing array for the punch message built by onBeat().
     */
    private byte[] pingBuffer = new byte[44];
    /**
     * Set through setFlag(); while false, onBeat() sends nothing.
     */
    private boolean pingEnabled2 = false;

    @Override
    public final SelectableChannel getChannel() {
        return this.channel;
    }

    @Override
    public final long getBytesReceived() {
        return this.bytesReceived;
    }

    @Override
    public final long getBytesSent() {
        return this.bytesSent;
    }

    @Override
    public final long getSendBytes() {
        return this.bytesSent;
    }

    public final int getReadCount() {
        return this.readCount;
    }

    @Override
    public final int getSendCount() {
        return this.writeCount;
    }

    static {
        // 9000 ms, applied as the socket read timeout in connect().
        TileUtil.socketTimeout = (int) TimeUnit.SECONDS.toMillis(9L);
        TileUtil.connectTimeout = TimeUnit.SECONDS.toMillis(3L);
        TileUtil.retryInterval = TimeUnit.SECONDS.toMillis(3L);
    }

    public TileUtil(final InetSocketAddress address) {
        this.rttEstimator = new MovingAverage(10);
        this.address = address;
    }

    @Override
    public final boolean connect() {
        // Returns false if opening, configuring or connecting throws; the channel field may then
        // hold a partly set up channel.
        boolean b = true;
        Logger.debug("yy-connect", "UDP Connecting to " + this.address.toString());
        try {
            this.resetRtt();
            this.channel = DatagramChannel.open();
            this.channel.configureBlocking(true);
            this.channel.socket().setSoTimeout(TileUtil.socketTimeout);
            this.channel.connect(this.address);
        }
        catch (IOException ex) {
            Logger.error("yy-connect", "prepare exception", ex);
            b = false;
        }
        return b;
    }

    @Override
    public final InetSocketAddress getAddress() {
        return this.address;
    }

    @Override
    public final synchronized void setBlocking(final boolean blocking) {
        try {
            this.blocking = blocking;
            // The controller is dropped before the switch to blocking and only told to register
            // after the switch to non-blocking, because NIO refuses blocking mode on a channel
            // registered with a selector and refuses to register a blocking channel.
            if (blocking) {
                VideoEngine.getNetworkController().unregister(this);
            }
            this.channel.configureBlocking(blocking);
            if (!blocking) {
                Logger.info("yy-connect", "UDP enter non-blocking " + this.address);
                VideoEngine.getNetworkController().register(this);
            }
            else {
                Logger.info("yy-connect", "UDP enter blocking " + this.address);
            }
        }
        catch (IOException ex) {
            Logger.error("yy-connect", "setBlockingMode exception, addr=" + this.address, ex);
        }
    }

    /**
     * Suppressed once disconnect() has set closed, so shutting down never reports a failure.
     */
    private void notifyFailure() {
        if (!this.closed) {
            VideoEngine.getConfig().onConnBreak(this);
        }
    }

    @Override
    public final ByteBuffer receive() {
        // Returns the shared readBuffer flipped for reading, or null for no data, an error, a null
        // channel or non-blocking mode; the next read overwrites the returned buffer.
        ByteBuffer byteBuffer = null;
        if (this.channel != null && this.blocking) {
            try {
                ((Buffer) this.readBuffer).clear();
                // nothing within the socket timeout set in connect() reads as 0 bytes
                final int read = NetworkUtils.receive(this.channel, this.readBuffer) == null ? 0 : this.readBuffer.position();
                if (read < 0) {
                    Logger.error("yy-connect", "readLen : " + read + ", generally it mean server has closed the connection");
                }
                else if (read == 0) {
                    Logger.error("yy-connect", "UDP read 0 byte : " + this.address);
                }
                else {
                    ((Buffer) this.readBuffer).flip();
                    Logger.verbose("yy-connect", "UDP read " + read + ", " + this.address);
                    // payload plus 8 bytes UDP header and 20 bytes IP header
                    this.bytesReceived += read + 8 + 20;
                    ++this.readCount;
                    byteBuffer = this.readBuffer;
                }
            }
            catch (IOException ex) {
                Logger.error("yy-connect", "read exception, " + this.address, ex);
            }
        }
        else if (this.channel == null) {
            Logger.error("yy-connect", "trying to read null channel " + this.address);
        }
        return byteBuffer;
    }

    @Override
    public final boolean send(final ByteBuffer byteBuffer) {
        // True only for a positive byte count, so a null buffer (-2), null channel (-1) or failed
        // write (0) all give false.
        return this.sendPacket(byteBuffer) > 0;
    }

    @Override
    protected final int sendPacket(final ByteBuffer byteBuffer) {
        int write = -1;
        if (byteBuffer == null) {
            write = -2;
        }
        else if (this.channel != null) {
            try {
                write = this.channel.write(byteBuffer);
                ++this.writeCount;
                Logger.verbose("yy-network", "UDP write " + write);
                // Counts the same 28 header bytes that the read paths add.
                this.bytesSent += write + 8 + 20;
            }
            catch (IOException ex) {
                Logger.warn("yy-network", "doSend exception:" + this.address);
                this.notifyFailure();
                // A failed write returns 0 after onConnBreak has been raised, unless disconnect()
                // already set closed.
                write = 0;
            }
        }
        else {
            Logger.error("yy-network", "trying to write null channel " + this.address);
            write = -1;
        }
        return write;
    }

    @Override
    public final void close() {
        // Set when a P2P message was answered here, so the datagram skips handleIncoming() and the
        // request registry.
        boolean handled = false;
        if (this.channel != null) {
            try {
                ((Buffer) this.readBuffer).clear();
                final int read = this.channel.read(this.readBuffer);
                if (read < 0) {
                    Logger.error("yy-network", "readLen : " + read + ", genally it mean server has closed the connection" + this.address);
                    this.notifyFailure();
                }
                else if (read == 0) {
                    Logger.error("yy-network", "UDP read 0 byte : " + this.address);
                }
                else {
                    ((Buffer) this.readBuffer).flip();
                    Logger.verbose("yy-network", "UDP read " + read);
                    this.bytesReceived += read + 8 + 20;
                    ++this.readCount;
                    // P2P punch/pair messages are answered here and not dispatched further
                    if (VideoEngine.getController().isP2pEnabled()) {
                        final ByteBuffer readBuffer = this.readBuffer;
                        // Only datagrams whose outer URI matches this value and that are at least
                        // 22 bytes long are inspected; the first 22 bytes are treated as the outer
                        // header and the remainder is copied into its own buffer to read the inner
                        // URI.
                        if (PacketUtil.readUri(readBuffer) == 3584514 && readBuffer.limit() >= 22) {
                            PacketHeader.decode(readBuffer);
                            ((Buffer) readBuffer).rewind();
                            readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            ((Buffer) readBuffer).position(22);
                            final ByteBuffer allocate = ByteBuffer.allocate(readBuffer.limit() - 22);
                            allocate.put(readBuffer);
                            ((Buffer) allocate).rewind();
                            switch (PacketUtil.readUri(allocate)) {
                                default: {
                                    Logger.debug("yy-p2p", "UDPChannel:filterP2pMsg,not process");
                                    break;
                                }
                                case 5378306: {
                                    final PairPacket pairPacket = new PairPacket();
                                    allocate.order(ByteOrder.LITTLE_ENDIAN);
                                    pairPacket.decode(allocate);
                                    // The pair's seq echoes the uptime that this side put into its
                                    // punch, so if uptime is now 5200 and seq is 5000, the RTT
                                    // sample is 200 ms; both values are truncated to int before
                                    // subtracting.
                                    final int n = (int) SystemClock.uptimeMillis() - pairPacket.seq;
                                    this.rttEstimator.add(n);
                                    this.rxBuffer.onRtt(n);
                                    handled = true;
                                    break;
                                }
                                case 5378050: {
                                    final PunchPacketV2 punchPacketV2 = new PunchPacketV2();
                                    allocate.order(ByteOrder.LITTLE_ENDIAN);
                                    punchPacketV2.decode(allocate);
                                    // The punch's value is handed to rxBuffer, and the punch's
                                    // timestamp goes back unchanged as the pair's seq, so the
                                    // sender can measure RTT from its own clock.
                                    this.rxBuffer.onSeq(punchPacketV2.value);
                                    final PairPacket pairPacket2 = new PairPacket();
                                    pairPacket2.sessionId = punchPacketV2.sessionId;
                                    pairPacket2.seq = punchPacketV2.timestamp;
                                    final PacketHeader packetHeader = new PacketHeader();
                                    packetHeader.srcId = VideoEngine.getChannel().localId;
                                    packetHeader.dstId = VideoEngine.getChannel().remoteId;
                                    packetHeader.seqNo = -1;
                                    final ByteBuffer wrap = ByteBuffer.wrap(this.replyBuffer);
                                    packetHeader.encode(wrap, pairPacket2);
                                    this.sendPacket(wrap);
                                    handled = true;
                                    break;
                                }
                            }
                        }
                        // Without P2P enabled, or for an unmatched URI, control falls through to
                        // normal handling below.
                        if (handled) {
                            return;
                        }
                    }
                    // Data that handleIncoming() does not consume is passed to the request
                    // registry.
                    if (!this.handleIncoming(this.readBuffer)) {
                        VideoEngine.getRequestRegistry().dispatch(this.readBuffer);
                    }
                }
            }
            catch (IOException ex) {
                Logger.error("yy-network", "onRead exception, " + this.address, ex);
                if (!this.closed) {
                    this.notifyFailure();
                }
            }
        }
        else {
            Logger.error("yy-network", "trying to read null channel " + this.address);
        }
    }

    @Override
    public final synchronized void disconnect() {
        // The controller must stop selecting this channel before it is closed.
        VideoEngine.getNetworkController().unregister(this);
        if (this.channel != null) {
            // Set before sendLeave() and close(), so a write failure while leaving is not reported
            // through notifyFailure().
            this.closed = true;
            this.sendLeave();
            try {
                this.channel.close();
                Logger.debug("yy-network", "UDP close to " + this.address);
            }
            catch (IOException ex) {
            }
        }
        else {
            Logger.warn("yy-network", "trying to close null channel");
        }
    }

    @Override
    protected final long getPingInterval() {
        return TileUtil.connectTimeout;
    }

    @Override
    protected final long getCheckInterval() {
        return TileUtil.retryInterval;
    }

    @Override
    public final boolean isConnected() {
        // True in blocking mode and false after setBlocking(false), regardless of the socket's
        // state.
        return this.blocking;
    }

    @Override
    protected final int maxMissed() {
        // Number of heartbeat intervals allowed to pass unanswered, as used by HeartbeatChannel.
        return 3;
    }

    @Override
    protected final void onBeat(final long lastPingTime2) {
        // Sends at most one punch per 1000 ms of the passed time; for example, with lastPingTime2
        // at 4000, a beat at 4600 is skipped and one at 5000 sends.
        if (this.pingEnabled2 && lastPingTime2 - this.lastPingTime2 >= 1000L) {
            final long uptimeMillis = SystemClock.uptimeMillis();
            final PunchPacketV2 punchPacketV2 = new PunchPacketV2();
            punchPacketV2.sessionId = VideoEngine.getChannel().remoteId;
            punchPacketV2.timestamp = (int) uptimeMillis;
            // The quality computed from rxBuffer is sent, and rxBuffer is reset so the next punch
            // reports only the following period.
            punchPacketV2.value = this.rxBuffer.computeQuality();
            this.rxBuffer.reset();
            final PacketHeader packetHeader = new PacketHeader();
            packetHeader.srcId = VideoEngine.getChannel().localId;
            packetHeader.dstId = VideoEngine.getChannel().remoteId;
            packetHeader.seqNo = -1;
            final ByteBuffer wrap = ByteBuffer.wrap(this.pingBuffer);
            packetHeader.encode(wrap, punchPacketV2);
            this.sendPacket(wrap);
            this.lastPingTime2 = uptimeMillis;
        }
    }

    @Override
    public final void setFlag(final boolean pingEnabled2) {
        this.pingEnabled2 = pingEnabled2;
    }

    @Override
    public final int getAvgRtt() {
        return this.rttEstimator.getAverage();
    }
}
