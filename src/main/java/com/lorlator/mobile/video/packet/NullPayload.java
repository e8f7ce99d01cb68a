package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;

/**
 * Payload whose size is 0 while data is null and data length plus 2 otherwise; encode writes
 * nothing.
 */
public final class NullPayload
  implements Payload
{
  public byte[] data = null;
  public int type = 2049;
  
  @Override
  public final ByteBuffer encode(ByteBuffer buffer)
  {
    return null;
  }
  
  @Override
  public final int size()
  {
    if (this.data == null) {
      return 0;
    }
    return this.data.length + 2;
  }
}
