/*
 * Reads and writes a fixed 10-byte little-endian control header: a 2-byte marker (166 on encode),
 * type, flags, a 2-byte extra field and an int sessionId. Flag bit 0x4 marks acked and bit 0x8
 * marks closed.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ControlHeader
{
  public short extra;
  public byte flags;
  public int sessionId;
  public byte type;
  
  public static ControlHeader parse(ByteBuffer buffer)
  {
    // Parsing rewinds and skips the first 2 bytes without checking the marker, then reads the
    // remaining 8 bytes in order.
    assert (buffer.limit() == 10);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.rewind();
    buffer.position(2);
    ControlHeader header = new ControlHeader();
    header.type = buffer.get();
    header.flags = buffer.get();
    header.extra = buffer.getShort();
    header.sessionId = buffer.getInt();
    return header;
  }
  
  public final ByteBuffer encode(ByteBuffer buffer)
  {
    assert (buffer.limit() >= 10);
    // Clearing first discards any earlier content; after flip the buffer holds exactly the 10
    // header bytes from position 0.
    buffer.clear();
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putShort((short)166);
    buffer.put(this.type);
    buffer.put(this.flags);
    buffer.putShort(this.extra);
    buffer.putInt(this.sessionId);
    buffer.flip();
    return buffer;
  }
  
  public final boolean isClosed()
  {
    return (this.flags & 0x8) != 0;
  }
  
  public final boolean isNotAcked()
  {
    return (this.flags & 0x4) == 0;
  }
  
  public final void markAcked()
  {
    this.flags = ((byte)(this.flags | 0x4));
  }
  
  public final void markClosed()
  {
    this.flags = ((byte)(this.flags | 0x8));
  }
}
