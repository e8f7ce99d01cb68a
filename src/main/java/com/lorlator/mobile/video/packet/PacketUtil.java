package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PacketUtil
{
  public static boolean isControlPacket(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    int i = paramByteBuffer.getInt(0);
    paramByteBuffer.rewind();
    return (i & 0x80000000) != 0;
  }
  
  public static int readType(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    int i = paramByteBuffer.getShort(0);
    paramByteBuffer.rewind();
    return i & 0xF;
  }
  
  public static int readUri(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    return paramByteBuffer.getInt(4);
  }
}
