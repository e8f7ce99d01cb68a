/*
 * A NetworkAddress that never carries traffic. Every state query reports not connected, not open
 * and not closed. Every counter, RTT, timeout and limit returns 0, addresses and received data
 * come back null, and every setter and close or disconnect does nothing. Sending, checking and
 * connecting all return false, so a caller that looks at the result sees that nothing went out.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.NetworkAddress;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

final class NullTransport implements NetworkAddress {
    private ByteBuffer buffer;
    NullTransport() {
        this.buffer = ByteBuffer.allocateDirect(1400);
    }

    public final InetSocketAddress getRemoteAddress() {
        // Both getRemoteAddress and getAddress return null, so a caller must check before using
        // the address.
        return null;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final boolean send(ByteBuffer data) {
        // The data is discarded and false is returned, so the send counts as failed.
        return false;
    }

    @Override
    public final ByteBuffer receive() {
        // Returns null rather than an empty buffer, so a reader must treat null as no data.
        return null;
    }

    @Override
    public final void close() {}

    public final void setIpv6(boolean ipv6) {
    }

    public final long getSentBytes() {
        return 0;
    }

    public final long getReceivedBytes() {
        return 0;
    }

    public final void setSendOk(boolean ok) {}

    public final void setRecvOk(boolean ok) {}

    public final boolean isClosed() {
        // isClosed is false while isOpen and isConnected are also false, so a state check should
        // not rely on isClosed alone.
        return false;
    }

    @Override
    public final int getSendCount() {
        return 0;
    }

    public final void setThrottle(boolean throttle) {}

    @Override
    public final int getRecvCount() {
        return 0;
    }

    public final int getSendErrorCount() {
        return 0;
    }

    public final int getRecvErrorCount() {
        return 0;
    }

    public final int getLocalPort() {
        return 0;
    }

    public final long getConnectTime() {
        return 0;
    }

    @Override
    public final int getRtt() {
        return 0;
    }

    public final void setShutdown(boolean shutdown) {}

    public final int getState() {
        return 0;
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final boolean connect() {
        // connect fails at once, so the object never becomes open and isOpen stays false.
        return false;
    }

    @Override
    public final void disconnect() {}

    @Override
    public final void setFlag(boolean flag) {}

    @Override
    public final long getRecvBytes() {
        return 0;
    }

    @Override
    public final long getSendBytes() {
        return 0;
    }

    @Override
    public final void setBlocking(boolean blocking) {}

    @Override
    public final void setPingEnabled(boolean enabled) {}

    @Override
    public final void setCheckEnabled(boolean enabled) {}

    @Override
    public final int getP2pRecvCount() {
        return 0;
    }

    @Override
    public final int getMaxMissed() {
        return 0;
    }

    @Override
    public final long getLastActivity() {
        return 0;
    }

    @Override
    public final int getAvgRtt() {
        return 0;
    }

    @Override
    public final int getRto() {
        return 0;
    }

    @Override
    public final InetSocketAddress getAddress() {
        return null;
    }

    @Override
    public final void setP2pEnabled(boolean enabled) {}

    @Override
    public final void setChoosing(boolean choosing) {}

    @Override
    public final void setLoggedIn(boolean loggedIn) {}

    @Override
    public final void setProbing(boolean probing) {}

    @Override
    public final void setModifiedMode(boolean modified) {}

    /**
     * sendCheck also returns false, so nothing is ever reported as sent.
     */
    @Override
    public final boolean sendCheck() {
        return false;
    }

    @Override
    public final int getPacketLimit() {
        return 0;
    }

    @Override
    public final int getBasicPacketLimit() {
        return 0;
    }

    @Override
    public final int getLostCount() {
        return 0;
    }

    @Override
    public final int getRetransCount() {
        return 0;
    }

    @Override
    public final long getBytesSent() {
        return 0;
    }

    @Override
    public final long getBytesReceived() {
        return 0;
    }
}
