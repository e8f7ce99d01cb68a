package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;

public final class BytesPayload
  implements Payload
{
  public byte[] payload;
  public byte[] tag;
  public int type;
  
  public BytesPayload() {}
  
  public BytesPayload(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    this.payload = paramArrayOfByte1;
    this.tag = paramArrayOfByte2;
    this.type = 4356;
  }
  
  @Override
  public final ByteBuffer encode(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putShort((short)this.tag.length);
    paramByteBuffer.put(this.tag);
    paramByteBuffer.putShort((short)this.payload.length);
    paramByteBuffer.put(this.payload);
    return paramByteBuffer;
  }
  
  @Override
  public final int size()
  {
    return this.payload.length + 4 + this.tag.length;
  }
}
