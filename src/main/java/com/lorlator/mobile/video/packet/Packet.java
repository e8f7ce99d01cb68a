package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Packet
{
  public Payload payload;
  public int seq;
  
  public final ByteBuffer encode(ByteBuffer paramByteBuffer)
  {
    int i = size();
    if (paramByteBuffer.capacity() < i)
    {
      paramByteBuffer = null;
    }
    else
    {
      paramByteBuffer.clear();
      paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      paramByteBuffer.putInt(i);
      paramByteBuffer.putInt(221954);
      paramByteBuffer.putShort((short)200);
      paramByteBuffer.putInt(this.seq);
      paramByteBuffer.putInt(this.payload.size() / 6);
      this.payload.encode(paramByteBuffer);
      paramByteBuffer.flip();
    }
    return paramByteBuffer;
  }
  
  public final int size()
  {
    return 8 + (10 + this.payload.size());
  }
}
