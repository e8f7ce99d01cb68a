/*
 * Holds a fixed 16-byte control record and converts it to and from a ByteBuffer through the
 * Marshallable methods. marshal and unmarshal use the same field order: two ints, two shorts, then
 * an int.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallControl
  implements Marshallable
{
  public int reqId;
  public int srcId;
  public short flag;
  public short mode;
  public int sid;
  
  @Override
  public int size()
  {
    // The 16 bytes are 4 + 4 + 2 + 2 + 4, matching the fields that marshal writes.
    return 16;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(reqId);
    out.putInt(srcId);
    out.putShort(flag);
    out.putShort(mode);
    out.putInt(sid);
    return out;
  }
  
  @Override
  public void unmarshal(ByteBuffer in)
    throws ProtocolException
  {
    try
    {
      reqId = in.getInt();
      srcId = in.getInt();
      flag = in.getShort();
      mode = in.getShort();
      sid = in.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
