/*
 * Frames a payload behind an 18-byte little-endian header: the total length, uri 221954, the short
 * 200, seq, then payload.size() / 6. The payload bytes follow, and the buffer is flipped for
 * sending.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Packet
{
  public Payload payload;
  public int seq;
  
  public final ByteBuffer encode(ByteBuffer buffer)
  {
    int length = size();
    // When the buffer is smaller than size(), nothing is written and null is returned, e.g. a
    // 30-byte payload needs a capacity of 48.
    if (buffer.capacity() < length)
    {
      buffer = null;
    }
    else
    {
      buffer.clear();
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      buffer.putInt(length);
      buffer.putInt(221954);
      buffer.putShort((short)200);
      buffer.putInt(this.seq);
      // This is integer division, e.g. a payload size of 30 writes 5 and a size of 31 also writes
      // 5.
      buffer.putInt(this.payload.size() / 6);
      this.payload.encode(buffer);
      buffer.flip();
    }
    return buffer;
  }
  
  public final int size()
  {
    return 8 + (10 + this.payload.size());
  }
}
