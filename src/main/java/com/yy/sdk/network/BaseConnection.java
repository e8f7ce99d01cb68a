/*
 * Base for connections that hold a server address, a listener and a numeric id; the create factory
 * returns a TcpConnection, and subclasses supply connect, close and send.
 */
package com.yy.sdk.network;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public abstract class BaseConnection {
    public static int connectionCount = 0;
    protected ConnectionListener listener = null;
    protected InetSocketAddress address = null;
    protected int connId = 0;

    public BaseConnection(InetSocketAddress address, ConnectionListener listener) {
        this.listener = listener;
        this.address = address;
        // Ids come from one static counter shared by every instance, so the first connection built
        // gets id 0.
        this.connId = connectionCount++;
    }

    public static BaseConnection create(InetSocketAddress address, ConnectionListener listener) {
        return new TcpConnection(address, listener);
    }

    public abstract boolean connect();

    public abstract void close();

    public abstract boolean send(ByteBuffer byteBuffer);
}
