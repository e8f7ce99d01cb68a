/*
 * Holds a payload whose size is 18 header bytes plus the payload size, as in Packet.
 */
package com.lorlator.mobile.video.packet;

public final class TryPunchPacket
{
  public Payload payload;
  
  public final int size()
  {
    return 8 + (10 + this.payload.size());
  }
}
