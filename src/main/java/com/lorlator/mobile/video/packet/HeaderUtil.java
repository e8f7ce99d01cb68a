package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class HeaderUtil
{
  public static int readUri(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    return paramByteBuffer.getInt(4);
  }
  
  public static int readType(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    return paramByteBuffer.getShort(0) & 0xF;
  }
}
