/*
 * A non-blocking UDP endpoint registered with a LinkManager for read readiness. open binds an
 * ephemeral local port and sets state 2. The link then works unconnected, sending with sendTo and
 * receiving from any peer, until connect fixes a remote address and sets connected; after that,
 * send and read use only that peer. reset reads one datagram per call and passes it with its
 * source to the LinkListener, and isTimeout only sets connected. An I/O failure in reset, sendTo
 * or send closes the channel (state 3) and calls listener.onError.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

public final class RawUdpLink implements NetChannel {
    private static final int SO_TIMEOUT_MS = 10000;

    // handle network packet delegate
    private LinkListener        listener;

    // io handle
    private DatagramChannel     channel = null;
    private InetSocketAddress   localAddress;
    private InetSocketAddress   remoteAddress;
    /**
     * reset uses this to choose between receive (any sender) and read (connected peer only), and
     * send requires it to be true.
     */
    private volatile boolean    connected = false;

    // io buffer
    private ByteBuffer          buffer;
    // 0 = invalid, 2 = established, 3 = closed
    private int                 state;

    private LinkManager         linkManager;

    public RawUdpLink(LinkManager linkManager, LinkListener listener) {
        this.linkManager = linkManager;
        this.listener = listener;
        // Each reset fills this buffer with one datagram. DatagramChannel.receive silently drops
        // whatever part of a larger datagram does not fit in 10250 bytes.
        buffer = ByteBuffer.allocate(10250);
        state = 0;
        this.connected = false;
    }

    @Override public final SelectableChannel getChannel() {
        return channel;
    }

    /**
     * called when many packet are received: read them.
     */
    @Override
    public final void reset() {
        // The same buffer is cleared and handed to the listener on every call, so the listener
        // must copy any bytes it keeps.
        buffer.clear();
        if (!connected) {
            try {
                // In non-blocking mode receive returns null when no datagram is waiting, and such
                // a call does nothing.
                SocketAddress addr = channel.receive(buffer);
                if (addr != null) {
                    buffer.flip();
                    if (state == 2) {
                        if (listener != null) {
                            listener.onPacket(buffer, addr);
                        }
                    } else {
                        Logger.warn("yy-network", "[RawUDPLink]recv data in invalid conn");
                    }
                }
            } catch (IOException e) {
                Logger.error("yy-network", "[RawUDPLink]onRead(not connected) fail:", e);
                handleError();
            }
        } else {
            try {
                // Zero means no datagram was pending and is ignored. A negative count is treated
                // as an error and closes the link.
                int read = channel.read(buffer);
                if (read < 0) {
                    Logger.error("yy-network", "[RawUDPLink]read error, len=" + read);
                    handleError();
                } else if (read > 0) {
                    buffer.flip();
                    if (state == 2) {
                        if (listener != null) {
                            listener.onPacket(buffer, remoteAddress);
                        }
                    } else {
                        Logger.warn("yy-network", "[RawUDPLink]recv data in invalid conn");
                    }
                }
            } catch (IOException e) {
                Logger.error("yy-network", "[RawUDPLink]onRead(in connected) fail:", e);
                handleError();
            }
        }
    }

    /**
     * Marks the link as connected; always returns true.
     */
    @Override
    public final boolean isTimeout() {
        // connect calls this right after channel.connect, which switches reset and send into
        // connected mode.
        connected = true;
        return true;
    }

    /**
     * The channel is closed before the listener hears of it, so a listener calling back in finds
     * state 3.
     */
    private void handleError() {
        close();
        if (listener != null) {
            listener.onError();
        }
    }

    public final boolean open() {
        try {
            channel = DatagramChannel.open();
            channel.configureBlocking(false);
            channel.socket().setSoTimeout(SO_TIMEOUT_MS);
            channel.socket().bind(null);
            localAddress = (InetSocketAddress) channel.socket().getLocalSocketAddress();
            Logger.error("yy-audio", "[RawUDPLink]created, source addr=" + localAddress);

            // State 2 is set before registering, so datagrams read on the first readiness event
            // are delivered rather than logged as invalid.
            state = 2;
            linkManager.register(this, SelectionKey.OP_READ);
            return true;
        } catch (IOException e) {
            Logger.error("yy-network", "[RawUDPLink]failed to create raw UDP link:", e);
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Must follow a successful open, because channel is used directly. On IOException, connected
     * stays false and the link remains in sendTo mode.
     */
    public final boolean connect(SocketAddress address) {
        try {
            channel.connect(address);
            remoteAddress = (InetSocketAddress) address;
            isTimeout();

            Logger.error("yy-audio", "[RawUDPLink]connected, target addr=" + address);
            return true;
        } catch (IOException e) {
            Logger.error("yy-network", "[RawUDPLink]failed to connect raw UDP link to " + address, e);
            return false;
        }
    }

    public final void close() {
        // State 3 makes close idempotent, so handleError and an explicit close can both run
        // without closing twice.
        if (state != 3) {
            Logger.info("yy-network", "[RawUDPLink]closing, src addr:" + localAddress + ", dest addr:" + remoteAddress);

            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                Logger.error("yy-network", "[RawUDPLink]failed to close raw UDP link:", e);
            }
            state = 3;
        }
    }

    /**
     * send packet immediately.
     */
    public final boolean sendTo(ByteBuffer buf, SocketAddress destAddr) {
        // Returns true only when send reports bytes written. In non-blocking mode, zero means the
        // datagram was not queued, which yields false without an error.
        boolean success = false;
        if (buf != null) {
            if (channel == null) {
                Logger.error("yy-network", "[RawUDPLink]trying to write null channel");
            } else {
                if (connected) {
                    Logger.warn("yy-network", "[RawUDPLink]sending to:" + destAddr +
                            ", but already connected:" + remoteAddress);
                }
                try {
                    if (channel.send(buf, destAddr) > 0) {
                        success = true;
                    }
                } catch (IOException e) {
                    Logger.error("yy-network", "[RawUDPLink]send data failed to " + destAddr, e);
                    handleError();
                }
            }
        }
        return success;
    }

    /**
     * Requires connect to have succeeded first. write sends the whole buffer as one datagram to
     * the connected peer.
     */
    public final boolean send(ByteBuffer buf) {
        boolean success = false;
        if (buf != null && channel != null) {
            if (!connected) {
                Logger.error("yy-network", "[RawUDPLink]send fail due to not connected.");
            } else {
                try {
                    if (channel.write(buf) > 0) {
                        success = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleError();
                }
            }
        }
        return success;
    }

    public final InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    public final boolean isConnected() {
        return connected;
    }
}
