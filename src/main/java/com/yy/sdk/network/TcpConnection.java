/*
 * Implements the TCP transport: a non-blocking SocketChannel driven by the shared NetLoop, with a
 * timer that aborts slow connects. state tracks progress: 0 new, 1 connecting, 2 waiting for the
 * key response, 3 established, 4 closed. After the socket connects, onConnectable starts the key
 * exchange. onReadable passes the first reply to readKeyResponse and later data through decrypt
 * and dispatchPackets, which splits the stream into length-prefixed packets for the listener.
 * Errors go through handleError, which closes the channel and reports onClosed.
 */
package com.yy.sdk.network;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.util.TimerTask;

public final class TcpConnection extends EncryptedConnection implements NioHandler {
    private final int connectTimeout;
    private SocketChannel channel;
    private TimerTask connectTimer;
    private final int soTimeout;
    private InetSocketAddress proxyAddress;
    /**
     * Buffer sizes bound the traffic: one read takes up to 10250 bytes, recvBuffer holds up to
     * 20500 bytes of unconsumed stream, and decodeBuffer caps a single packet at 10250 bytes.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(10250);
    private int state = 0;
    /**
     * Guards connectTimer, which is set on the caller's thread in connect and cancelled from the
     * NetLoop thread.
     */
    private Object timerLock = new Object();
    private int packetLength = 0;
    private byte[] packetBytes = new byte[20500];
    private ByteBuffer recvBuffer = ByteBuffer.allocate(20500);
    private ByteBuffer decodeBuffer = ByteBuffer.allocate(10250);

    public TcpConnection(InetSocketAddress serv, ConnectionListener listener) {
        super(serv, listener);
        this.address = serv;
        this.proxyAddress = null;
        // The connect timeout and the socket read timeout come from NetworkTimeouts at
        // construction.
        this.connectTimeout = NetworkTimeouts.callTimeout;
        this.soTimeout = NetworkTimeouts.pingTimeout;
    }

    private void cancelConnectTimer() {
        synchronized (this.timerLock) {
            if (this.connectTimer != null) {
                this.connectTimer.cancel();
                this.connectTimer = null;
            }
        }
    }

    @Override
    public final boolean connect() {
        Logger.info("lorlator-network", "TCP Connecting to: " + this.address.toString() + " connId = " + this.connId);
        if (this.proxyAddress != null) {
            Logger.debug("lorlator-network", "by proxy" + this.proxyAddress.toString());
        }
        long timeStart = System.currentTimeMillis();
        try {
            this.channel = SocketChannel.open();
            // Non-blocking mode makes connect return at once; completion is reported later through
            // onConnectable on the NetLoop thread.
            this.channel.configureBlocking(false);
            this.channel.socket().setSoTimeout(this.soTimeout);
            this.channel.connect(this.address);
            this.state = 1;
            NetLoop.getInstance().register(this);
            synchronized (this.timerLock) {
                this.connectTimer = new ConnectTimeoutTask(this);
                // If onConnectable has not cancelled this task within connectTimeout milliseconds,
                // the task calls handleError.
                DaemonThreads.getTimer().schedule(this.connectTimer, this.connectTimeout);
            }
            return true;
        } catch (IOException e) {
            Logger.error("lorlator-network", "TCP Connect to " + this.address.toString() + " Failed, time use " + ((int) (System.currentTimeMillis() - timeStart)));
            return false;
        } catch (AssertionError e2) {
            Logger.error("lorlator-network", "TCP Connect to " + this.address.toString() + " Failed, time use " + ((int) (System.currentTimeMillis() - timeStart)));
            return false;
        }
    }

    @Override
    public final boolean onConnectable() {
        try {
            // Each failure path closes the connection and cancels the timer before returning true.
            if (!this.channel.isConnectionPending()) {
                Logger.error("lorlator-network", "TCP is not in connection pending state.");
                handleError();
                cancelConnectTimer();
            } else if (!this.channel.finishConnect()) {
                Logger.error("lorlator-network", "TCP still connecting..." + this.address.toString() + " connId = " + this.connId);
                return false;
            } else {
                Logger.info("lorlator-network", "TCP Connected to: " + this.address.toString() + " connId = " + this.connId);
                // rc4 is created in the EncryptedConnection constructor, so this branch runs the
                // key exchange and waits in state 2; onConnected is then delivered from onReadable
                // once the key arrives.
                if (hasRc4Key()) {
                    if (!exchangeKey()) {
                        Logger.error("lorlator-network", "getRC4Key failed connId = " + this.connId);
                        handleError();
                        cancelConnectTimer();
                        return true;
                    }
                    this.state = 2;
                } else {
                    this.state = 3;
                    if (this.listener != null) {
                        this.listener.onConnected();
                    }
                }
                cancelConnectTimer();
            }
            return true;
        } catch (IOException e) {
            Logger.errorWithThrowable("lorlator-network", "onConnected exception  connId = " + this.connId, e);
            handleError();
            cancelConnectTimer();
            return true;
        } catch (NoConnectionPendingException e2) {
            Logger.errorWithThrowable("lorlator-network", "onConnected exception  connId = " + this.connId, e2);
            handleError();
            cancelConnectTimer();
            return true;
        }
    }

    @Override
    public final void onReadable() {
        if (this.channel == null) {
            Logger.error("lorlator-network", "trying to read null channel " + this.address + " connId = " + this.connId);
            return;
        }
        try {
            int readLen = this.channel.read(this.readBuffer);
            // A result of -1 means end of stream; 0 is treated the same way and closes the
            // connection.
            if (readLen <= 0) {
                Logger.error("lorlator-network", "readLen : " + readLen + ", generally it mean server has closed the connection");
                DebugLog.log("lorlator-network", "TCP read -1, server close conn: " + this.address);
                handleError();
                return;
            }
            this.readBuffer.flip();
            // In state 2 this whole read is taken as the key response and copied into
            // decodeBuffer, so readBuffer can be cleared at once.
            if (this.state == 2) {
                ByteBuffer packet = this.readBuffer;
                this.decodeBuffer.clear();
                this.decodeBuffer.put(packet);
                this.decodeBuffer.flip();
                packet.clear();
                if (readKeyResponse(this.decodeBuffer)) {
                    this.state = 3;
                    if (this.listener != null) {
                        this.listener.onConnected();
                        return;
                    }
                    return;
                }
                Logger.error("lorlator-network", "readRC4Key failed connId = " + this.connId);
                handleError();
            } else if (this.state == 3) {
                decrypt(this.readBuffer);
                dispatchPackets(this.readBuffer);
            } else {
                Logger.warn("lorlator-network", "recv data in invalid conn");
            }
        } catch (IOException e) {
            Logger.errorWithThrowable("lorlator-network", "onRead exception, " + this.address, e);
            DebugLog.log("lorlator-network", "TCP onRead exception @" + this.address + ":" + e);
            handleError();
        }
    }

    @Override
    protected final int sendRaw(ByteBuffer buffer) {
        // Return codes: -2 for a null buffer; -1 for no channel, a failed encryption or an I/O
        // error; otherwise the number of bytes written.
        int outCount = -1;
        if (buffer == null) {
            return -2;
        }
        if (this.channel == null) {
            Logger.error("lorlator-network", "trying to write null channel " + this.address + " connId = " + this.connId);
            return -1;
        }
        try {
            ByteBuffer encrypted = encrypt(buffer);
            if (encrypted == null) {
                Logger.error("lorlator-network", "encrypt return null");
                DebugLog.log("lorlator-network", "TCP doSend exception, encrypt return null, " + this.address);
                handleError();
            } else {
                outCount = 0;
                // Loops until the whole encrypted buffer is written, since a non-blocking write
                // may take only part of it; a full socket send buffer makes this spin.
                while (encrypted.hasRemaining()) {
                    outCount += this.channel.write(encrypted);
                }
            }
            return outCount;
        } catch (IOException e) {
            Logger.errorWithThrowable("lorlator-network", "doSend exception, " + this.address, e);
            DebugLog.log("lorlator-network", "TCP doSend exception, " + this.address + ":" + e);
            handleError();
            return -1;
        }
    }

    private void dispatchPackets(ByteBuffer buffer) {
        //recvBuffer pos 到 limit 是可写模式
        //把读到的数据全部写进来
        this.recvBuffer.put(buffer);
        //buffer用不着了，全写完recvBuffer了
        buffer.clear();
        //接收的东西都是从recBuffer里拿
        while (this.recvBuffer.position() >= 4) {
            this.recvBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The first 4 bytes of the pending stream, read little-endian, give the packet's total
            // length, including those 4 bytes.
            this.packetLength = this.recvBuffer.getInt(0);
            // A length below 4 or above decodeBuffer's 10250 bytes cannot be framed, so the
            // pending stream is dropped and the connection closed.
            if (this.packetLength < 4 || this.packetLength > this.decodeBuffer.capacity()) {
                Logger.error("lorlator-network", "invalid packet length " + this.packetLength + " from " + this.address + " connId = " + this.connId);
                this.recvBuffer.clear();
                handleError();
                return;
            }
            // Incomplete packet: keep the bytes and wait for more. Example: 6 bytes pending with
            // length 12 returns here; after 8 more arrive the position is 14, one 12-byte packet
            // is delivered and 2 bytes stay for the next header.
            if (this.recvBuffer.position() < this.packetLength) {
                return;
            }
            //pos到0，limit到原来的position
            this.recvBuffer.flip();
            //取出一个完整的包（packetLength个字节）到packetBytes
            this.recvBuffer.get(this.packetBytes, 0, this.packetLength);
            //把buf的去掉之前部分的数据与起始位置对其
            this.recvBuffer.compact();
            this.decodeBuffer.clear();
            //把内容先放packetBytes，再写到decodeBuffer里
            //从packetBytes的第一个字符串开始, length是packetLength
            this.decodeBuffer.put(this.packetBytes, 0, this.packetLength);
            //decodeBuffer开始写转成开始读
            this.decodeBuffer.flip();
            // The listener must finish with decodeBuffer before returning, because the next packet
            // in this loop overwrites it.
            if (this.listener != null) {
                this.listener.onData(this.decodeBuffer);
            }
        }
    }

    @Override
    public final SelectableChannel getChannel() {
        return this.channel;
    }

    /**
     * Called from the timer thread, the NetLoop thread and send paths; close does nothing once
     * state is 4, but onClosed is reported on every call.
     */
    public final void handleError() {
        //当做现在不可用了的意思
        Logger.error("lorlator-network", "error happes " + this.address + " connId = " + this.connId);
        close();
        if (this.listener != null) {
            this.listener.onClosed();
        }
    }

    @Override
    public final void close() {
        if (this.state != 4) {
            Logger.info("lorlator-network", "close TCP channel " + this.address + " connId = " + this.connId);
            try {
                if (this.channel != null) {
                    this.channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.state = 4;
        }
    }

    @Override
    public final boolean send(ByteBuffer buffer) {
        // A zero-length write counts as failure, as does any negative code.
        return sendRaw(buffer) > 0;
    }
}
