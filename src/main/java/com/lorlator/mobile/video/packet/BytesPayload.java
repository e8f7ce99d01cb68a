/*
 * Payload holding a tag and a body as byte arrays, written as two length-prefixed fields; only the
 * two-argument constructor sets type 4356.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;

public final class BytesPayload
  implements Payload
{
  public byte[] payload;
  public byte[] tag;
  public int type;
  
  public BytesPayload() {}
  
  public BytesPayload(byte[] payload, byte[] tag)
  {
    this.payload = payload;
    this.tag = tag;
    this.type = 4356;
  }
  
  @Override
  public final ByteBuffer encode(ByteBuffer buffer)
  {
    // Each array gets a 2-byte length prefix, so size is 4 plus both lengths, e.g. a 3-byte tag
    // and a 10-byte payload give 17.
    buffer.putShort((short)this.tag.length);
    buffer.put(this.tag);
    buffer.putShort((short)this.payload.length);
    buffer.put(this.payload);
    return buffer;
  }
  
  @Override
  public final int size()
  {
    return this.payload.length + 4 + this.tag.length;
  }
}
