package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ControlHeader
{
  public short extra;
  public byte flags;
  public int sessionId;
  public byte type;
  
  public static ControlHeader parse(ByteBuffer paramByteBuffer)
  {
    assert (paramByteBuffer.limit() == 10);
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    paramByteBuffer.rewind();
    paramByteBuffer.position(2);
    ControlHeader localControlHeader = new ControlHeader();
    localControlHeader.type = paramByteBuffer.get();
    localControlHeader.flags = paramByteBuffer.get();
    localControlHeader.extra = paramByteBuffer.getShort();
    localControlHeader.sessionId = paramByteBuffer.getInt();
    return localControlHeader;
  }
  
  public final ByteBuffer encode(ByteBuffer paramByteBuffer)
  {
    assert (paramByteBuffer.limit() >= 10);
    paramByteBuffer.clear();
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    paramByteBuffer.putShort((short)166);
    paramByteBuffer.put(this.type);
    paramByteBuffer.put(this.flags);
    paramByteBuffer.putShort(this.extra);
    paramByteBuffer.putInt(this.sessionId);
    paramByteBuffer.flip();
    return paramByteBuffer;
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
