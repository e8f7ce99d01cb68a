/*
 * Implements a non-blocking UDP connection managed by a LinkManager, with state 0 after
 * construction, 1 while connecting, 2 once open and 3 after close. open() registers the channel,
 * connects it and calls isTimeout() at once, so UDP counts as open, with onOpen() fired, as soon
 * as connect returns. reset() reads one datagram and passes it to the packet handler only in state
 * 2. Read or write failures go through onError(), which closes the channel and then calls
 * onClose().
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;

public final class UdpLink extends AbstractConnection implements NetChannel
{
    private DatagramChannel channel;
    private LinkManager handler2;
    private ByteBuffer readBuffer;
    private int state;
    /**
     * Milliseconds passed to setSoTimeout in open().
     */
    private final int timeout = 10000;
    
    public UdpLink(final LinkManager handler2, final InetSocketAddress address, final PacketHandler packetHandler) {
        super(address, packetHandler);
        this.handler2 = handler2;
        // Receive buffer of 10250 bytes, cleared before each read.
        this.readBuffer = ByteBuffer.allocate(10250);
        this.state = 0;
    }
    
    @Override
    public final SelectableChannel getChannel() {
        return this.channel;
    }
    
    @Override
    public final void reset() {
        try {
            ((Buffer) this.readBuffer).clear();
            final int read = this.channel.read(this.readBuffer);
            if (read < 0) {
                Logger.error("yy-network", "readLen : " + read + ", genally it means server has closed the connection");
                this.onError();
            }
            else if (read > 0) {
                ((Buffer) this.readBuffer).flip();
                // Data that arrives outside state 2 is logged and dropped.
                if (this.state == 2) {
                    if (this.handler != null) {
                        this.handler.onPacket(this.readBuffer);
                    }
                }
                else {
                    Logger.warn("yy-network", "recv data in invalid conn");
                }
            }
        }
        catch (IOException ex) {
            Logger.error("yy-network", "onRead exception, " + this.address, ex);
            this.onError();
        }
    }
    
    @Override
    public final boolean isTimeout() {
        // Marks the link open and notifies the handler; open() relies on this because UDP has no
        // handshake to wait for.
        this.state = 2;
        if (this.handler != null) {
            this.handler.onOpen();
        }
        return true;
    }
    
    private void onError() {
        Logger.error("yy-network", "error happes " + this.address + " connId = " + this.id);
        this.close();
        if (this.handler != null) {
            this.handler.onClose();
        }
    }
    
    @Override
    public final boolean open() {
        boolean b = true;
        try {
            this.channel = DatagramChannel.open();
            this.channel.configureBlocking(false);
            this.channel.socket().setSoTimeout(this.timeout);
            // Registration happens before connect, while the channel is already non-blocking, as
            // the selector requires.
            this.handler2.register(this, 1);
            this.channel.connect(this.address);
            this.state = 1;
            this.isTimeout();
        }
        catch (IOException ex) {
            Logger.error("yy-network", "[UDPLink]connect fail to " + this.address, ex);
            b = false;
        }
        return b;
    }
    
    @Override
    public final void close() {
        // State 3 makes repeated calls, such as onError() after a manual close, do nothing.
        if (this.state != 3) {
            Logger.info("yy-network", "close UDP channel " + this.address + " connId = " + this.id);
            try {
                if (this.channel != null) {
                    this.channel.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            this.state = 3;
        }
    }
    
    @Override
    public final boolean send(final ByteBuffer byteBuffer) {
        // Returns true only when at least one byte was written; a null buffer, null channel or
        // IOException give false, and an IOException also closes the link.
        boolean b = false;
        if (byteBuffer == null) {
            return b;
        }
        if (this.channel == null) {
            Logger.error("yy-network", "trying to write null channel " + this.address + " connId = " + this.id);
        }
        else {
            try {
                if (this.channel.write(byteBuffer) > 0) {
                    b = true;
                }
            }
            catch (IOException ex) {
                Logger.verbose("yy-network", "doSend exception, " + this.address + ", " + ex.getMessage());
                this.onError();
            }
        }
        return b;
    }
}
