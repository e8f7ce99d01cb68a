/*
 * Base for a connection to one socket address that holds a PacketHandler; subclasses implement
 * open, send and close. Each new instance takes the next id from the shared static count, starting
 * at 0.
 */
package com.lorlator.mobile.video.network;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public abstract class AbstractConnection
{
    public static int count;
    protected PacketHandler handler;
    protected InetSocketAddress address;
    protected int id;
    
    static {
        AbstractConnection.count = 0;
    }
    
    public AbstractConnection(final InetSocketAddress address, final PacketHandler handler) {
        this.handler = null;
        this.address = null;
        this.id = 0;
        this.handler = handler;
        this.address = address;
        this.id = AbstractConnection.count++;
    }
    
    public abstract boolean open();
    
    public abstract boolean send(final ByteBuffer p0);
    
    public abstract void close();
}
