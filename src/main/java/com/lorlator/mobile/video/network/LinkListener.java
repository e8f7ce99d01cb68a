package com.lorlator.mobile.video.network;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * raw link callback when new packet is received
 */
public interface LinkListener {
    public void onPacket(ByteBuffer recvBuf, SocketAddress source);

    public void onError();
}
