/*
 * Encodes and decodes a fixed 12-byte record of three ints, srcId, sid and uid, in that order; its
 * layout matches SimpleAck byte for byte.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class SimpleCallData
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
      // The underflow is printed, then rethrown as ProtocolException for the caller to handle.
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
