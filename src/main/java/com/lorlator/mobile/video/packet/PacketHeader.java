/*
 * Writes a 22-byte little-endian header: the total length, uri 3584514, the short 200, srcId,
 * dstId and seqNo, followed by the payload. decode skips the first 10 bytes, reads the three ids
 * and leaves position at 22.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PacketHeader
{
  public int dstId;
  public int seqNo;
  public int srcId;
  
  public static PacketHeader decode(ByteBuffer buffer)
  {
    PacketHeader header = new PacketHeader();
    // Unlike encode, decode sets no byte order and reads with the order the buffer already has.
    buffer.rewind();
    buffer.getInt();
    buffer.getInt();
    buffer.getShort();
    header.srcId = buffer.getInt();
    header.dstId = buffer.getInt();
    header.seqNo = buffer.getInt();
    return header;
  }
  
  public final ByteBuffer encode(ByteBuffer buffer, Payload payload)
  {
    buffer.clear();
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    // The length counts the 22 header bytes, e.g. a 17-byte payload gives 39.
    buffer.putInt(22 + payload.size());
    buffer.putInt(3584514);
    buffer.putShort((short)200);
    buffer.putInt(this.srcId);
    buffer.putInt(this.dstId);
    buffer.putInt(this.seqNo);
    payload.encode(buffer);
    buffer.flip();
    return buffer;
  }
}
