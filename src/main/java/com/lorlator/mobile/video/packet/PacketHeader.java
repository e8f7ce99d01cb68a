package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PacketHeader
{
  public int dstId;
  public int seqNo;
  public int srcId;
  
  public static PacketHeader decode(ByteBuffer paramByteBuffer)
  {
    PacketHeader localPacketHeader = new PacketHeader();
    paramByteBuffer.rewind();
    paramByteBuffer.getInt();
    paramByteBuffer.getInt();
    paramByteBuffer.getShort();
    localPacketHeader.srcId = paramByteBuffer.getInt();
    localPacketHeader.dstId = paramByteBuffer.getInt();
    localPacketHeader.seqNo = paramByteBuffer.getInt();
    return localPacketHeader;
  }
  
  public final ByteBuffer encode(ByteBuffer paramByteBuffer, Payload paramPayload)
  {
    paramByteBuffer.clear();
    paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    paramByteBuffer.putInt(22 + paramPayload.size());
    paramByteBuffer.putInt(3584514);
    paramByteBuffer.putShort((short)200);
    paramByteBuffer.putInt(this.srcId);
    paramByteBuffer.putInt(this.dstId);
    paramByteBuffer.putInt(this.seqNo);
    paramPayload.encode(paramByteBuffer);
    paramByteBuffer.flip();
    return paramByteBuffer;
  }
}
