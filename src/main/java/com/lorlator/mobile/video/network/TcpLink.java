/*
 * A non-blocking TCP connection driven by a LinkManager. open starts the connect, registers for
 * OP_CONNECT and schedules a ConnectTimeoutTask. The manager's callbacks then finish the connect
 * through isTimeout and read data through reset. State is 1 while connecting, 2 once finishConnect
 * succeeds and 3 after close. Received chunks go unframed to the PacketHandler, and failures run
 * handleError, which closes the channel and reports onClose.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;

/*
 * <pre>
 * Non-blocking TCP link
 * </pre>
 *
 */
public final class TcpLink extends AbstractConnection implements NetChannel {
    // maximal waiting time to become connected
    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(5);
    private static final int SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    // read buffer
    private ByteBuffer          buffer;

    private LinkManager         linkManager;

    private SocketChannel       channel;

    // 0 = invalid, 1 = connecting, 2 = established, 3 = closed
    private int state;

    // connect timeout handler
    private TimeoutTask  connectTimeoutTask;

    public TcpLink(LinkManager linkManager, InetSocketAddress address, PacketHandler callback) {
        super(address, callback);
        this.linkManager = linkManager;
        // One read takes at most 10250 bytes, so larger data arrives over several reset calls
        // without any packet boundaries.
        this.buffer = ByteBuffer.allocate(10250);
        state = 0;
        connectTimeoutTask = null;
    }

    @Override
    public final SelectableChannel getChannel() {
        return channel;
    }

    @Override
    public final void reset() {
        if (channel == null) {
            Logger.error("yy-network", "trying to read null channel " + address + " connId = " + id);
            return;
        }

        try {
            buffer.clear();
            int read = channel.read(buffer);
            // A non-blocking read returns -1 at end of stream and 0 when no bytes are ready. Both
            // are treated here as the peer closing.
            if (read <= 0) {
                Logger.error("yy-network", "readLen : " + read + ", genally it mean server has closed the connection");
                handleError();
            } else {
                buffer.flip();
                if (state == 2) {
                    if (handler != null) {
                        // The same buffer is cleared on the next read, so the handler must consume
                        // or copy it before returning.
                        handler.onPacket(buffer);
                    }
                } else {
                    Logger.warn("yy-network", "recv data in invalid conn");
                }
            }
        } catch (IOException e) {
            Logger.error("yy-network", "onRead exception, " + address, e);
            handleError();
        }
    }

    @Override
    public final boolean isTimeout() {
        try {
            // Has three outcomes. If no connect is pending, the link fails. If finishConnect
            // succeeds, state becomes 2, onOpen runs and the timeout is cancelled. If it returns
            // false, the connect is still in progress and the timeout stays scheduled.
            if(!channel.isConnectionPending()) {
                Logger.error("yy-network", "TCP is not in connection pending state.");
                handleError();
                cancelConnectTimeout();
                return false;
            } else if (channel.finishConnect()) {
                Logger.info("yy-network", "TCP Connected to: " + address.toString()
                        + " connId = " + id);

                state = 2;
                if (handler != null) {
                    // For an EncryptedLink, this is where the RSA key request is sent.
                    handler.onOpen();
                }
                cancelConnectTimeout();
                return true;
            } else {
                Logger.error("yy-network", "TCP still connecting..."
                        + address.toString() + " connId = " + id);
                return false;
            }
        } catch (IOException e) {
            Logger.error("yy-network", "onConnected exception  connId = " + id,  e);
            handleError();
            cancelConnectTimeout();
        } catch (NoConnectionPendingException e) {
            Logger.error("yy-network", "onConnected exception  connId = " + id,  e);
            handleError();
            cancelConnectTimeout();
        }
        return false;
    }

    /**
     * Public so that ConnectTimeoutTask and EncryptedLinkCallback can fail the link. close does
     * nothing after the first call, but onClose is reported on every call.
     */
    public final void handleError() {
        Logger.error("yy-network", "error happes " + address + " connId = " + id);
        close();
        if (handler != null) {
            handler.onClose();
        }
    }

    @Override
    public final boolean open() {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.socket().setSoTimeout(SOCKET_TIMEOUT_MS);

            // start connecting non-blocking
            channel.connect(address);
            state = 1;
            linkManager.register(this, SelectionKey.OP_CONNECT);

            // Unless cancelConnectTimeout removes it first, this task calls handleError once 5
            // seconds have passed.
            connectTimeoutTask = new ConnectTimeoutTask(this, CONNECT_TIMEOUT_MS);
            linkManager.add(connectTimeoutTask);
            return true;
        } catch (IOException e) {
            Logger.error("yy-network", "[TCPLink]connect fail to " + address, e);
            return false;
        }
    }

    private void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            linkManager.remove(connectTimeoutTask);
        }
    }

    @Override
    public final void close() {
        if (state != 3) {
            Logger.info("yy-network", "close TCP channel " + address  + " connId = " + id);
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            state = 3;
        }
    }

    @Override
    public final boolean send(ByteBuffer buf) {
        boolean isSuc = false;
        if (buf != null) {
            if (channel == null) {
                Logger.error("yy-network", "trying to write null channel " + address + " connId = " + id);
            } else {
                try {
                    // The result is true whenever the first write moved any bytes. The loop then
                    // keeps calling write without waiting until buf is drained.
                    if (channel.write(buf) > 0) {
                        isSuc = true;
                        while (buf.hasRemaining()) {
                            channel.write(buf);
                        }
                    }
                } catch (IOException e) {
                    Logger.error("yy-network", "doSend exception, " + address, e);
                    handleError();
                }
            }
        }
        return isSuc;
    }
}
