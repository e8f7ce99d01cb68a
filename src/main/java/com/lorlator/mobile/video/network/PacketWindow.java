/*
 * Declares a window of ProtoPacket frames with capacity, count and size queries, lookup and update
 * of Sample records by long key, ControlHeader submission, a limit and clearing.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.video.packet.ControlHeader;
import com.lorlator.mobile.video.packet.ProtoPacket;

public interface PacketWindow
{
    int capacity();
    
    int count();
    
    void addFrame(final ProtoPacket p0);
    
    Sample find(final long p0);
    
    int submit(final ControlHeader p0);
    
    void update(final Sample p0, final long p1);
    
    void setLimit(final int p0);
    
    int size();
    
    void clear();
}
