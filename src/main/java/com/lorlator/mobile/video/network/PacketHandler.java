/*
 * Callbacks for a connection's opening, each received packet and closing.
 */
package com.lorlator.mobile.video.network;

import java.nio.ByteBuffer;

public interface PacketHandler
{
    void onOpen();
    
    void onPacket(final ByteBuffer p0);
    
    void onClose();
}
