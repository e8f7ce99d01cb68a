/*
 * Peeks at header fields with absolute little-endian reads, leaving position alone: the uri int at
 * offset 4, and the type in the low 4 bits of the first short.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class HeaderUtil
{
  public static int readUri(ByteBuffer buffer)
  {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getInt(4);
  }
  
  public static int readType(ByteBuffer buffer)
  {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getShort(0) & 0xF;
  }
}
