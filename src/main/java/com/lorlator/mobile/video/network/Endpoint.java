/*
 * Declares a selectable, connectable network endpoint with an address, a periodic beat() and
 * close().
 */
package com.lorlator.mobile.video.network;

import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;

public interface Endpoint
{
    SelectableChannel getChannel();
    
    boolean isConnected();
    
    InetSocketAddress getAddress();
    
    int beat();
    
    void close();
}
