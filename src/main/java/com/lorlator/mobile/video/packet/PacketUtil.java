/*
 * Peeks at header fields with absolute little-endian reads. The control flag is the sign bit of
 * the first int, the type is the low 4 bits of the first short, and the uri is the int at offset
 * 4. The first two helpers also rewind the buffer to 0.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PacketUtil
{
  public static boolean isControlPacket(ByteBuffer buffer)
  {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    int i = buffer.getInt(0);
    buffer.rewind();
    // E.g. a first int of 0x80000010 is a control packet and 0x00000010 is not.
    return (i & 0x80000000) != 0;
  }
  
  public static int readType(ByteBuffer buffer)
  {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    int i = buffer.getShort(0);
    buffer.rewind();
    return i & 0xF;
  }
  
  public static int readUri(ByteBuffer buffer)
  {
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    return buffer.getInt(4);
  }
}
