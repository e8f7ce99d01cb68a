/*
 * Encodes and decodes a fixed 12-byte acknowledgement of three ints, srcId, sid and uid, in the
 * same order both ways.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class SimpleAck
  implements Marshallable
{
  public int size = 12;
  public int srcId;
  public int sid;
  public int uid;
  
  @Override
  public int size()
  {
    return 12;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(srcId);
    out.putInt(sid);
    out.putInt(uid);
    return out;
  }
  
  @Override
  public void unmarshal(ByteBuffer in)
    throws ProtocolException
  {
    try
    {
      srcId = in.getInt();
      sid = in.getInt();
      uid = in.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      // Fewer than 12 bytes in the buffer raise BufferUnderflowException, which is rethrown here
      // as ProtocolException.
      throw new ProtocolException(e);
    }
  }
}
