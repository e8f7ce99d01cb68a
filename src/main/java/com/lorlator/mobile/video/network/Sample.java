/*
 * Plain record of one frame's flags, key-frame mark, level, timestamp, frame, duration and bytes.
 */
package com.lorlator.mobile.video.network;

import com.lorlator.mobile.video.packet.ProtoPacket;

public final class Sample
{
    public short flags;
    public boolean keyFrame;
    public int level;
    public long timestamp;
    public ProtoPacket frame;
    public long duration;
    public long bytes;
}
