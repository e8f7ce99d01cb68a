package com.lorlator.mobile.connection;

import com.lorlator.mobile.video.network.NetworkAddress;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * NetworkAddress that never connects or sends. send returns false, receive and getRemoteAddress
 * return null, every counter and state is 0, and setters ignore their input.
 */
final class NullTransport implements NetworkAddress {
    private ByteBuffer buffer;
    NullTransport() {
        this.buffer = ByteBuffer.allocateDirect(1400);
    }

    @Override
    public final InetSocketAddress getRemoteAddress() {
        // Callers get null here, not an address.
        return null;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final boolean send(ByteBuffer data) {
        return false;
    }

    @Override
    public final ByteBuffer receive() {
        return null;
    }

    @Override
    public final void close() {}

    @Override
    public final void setIpv6(boolean ipv6) {
    }

    @Override
    public final long getSentBytes() {
        return 0;
    }

    @Override
    public final long getReceivedBytes() {
        return 0;
    }

    @Override
    public final void setSendOk(boolean ok) {}

    @Override
    public final void setRecvOk(boolean ok) {}

    @Override
    public final boolean isClosed() {
        // isConnected is also false, so this address reports neither open nor closed.
        return false;
    }

    @Override
    public final int getSendCount() {
        return 0;
    }

    @Override
    public final void setThrottle(boolean throttle) {}

    @Override
    public final int getRecvCount() {
        return 0;
    }

    @Override
    public final int getSendErrorCount() {
        return 0;
    }

    @Override
    public final int getRecvErrorCount() {
        return 0;
    }

    @Override
    public final int getLocalPort() {
        return 0;
    }

    @Override
    public final long getConnectTime() {
        return 0;
    }

    @Override
    public final int getRtt() {
        return 0;
    }

    @Override
    public final void setShutdown(boolean shutdown) {}

    @Override
    public final int getState() {
        return 0;
    }
}
