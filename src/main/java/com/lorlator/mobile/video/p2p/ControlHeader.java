/*
 * PacketHeader variant whose encode writes a different type code.
 */
package com.lorlator.mobile.video.p2p;

public final class ControlHeader
    extends PacketHeader
{
    public ControlHeader()
    {
        magic = 0x521302;
    }
}
