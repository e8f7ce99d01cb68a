/*
 * Body contract: encode appends bytes at the buffer's position, and size reports how many, which
 * Packet and PacketHeader add to their header lengths.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;

public abstract interface Payload
{
  public abstract ByteBuffer encode(ByteBuffer buffer);
  
  public abstract int size();
}
