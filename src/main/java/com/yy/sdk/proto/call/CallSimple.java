/*
 * Encodes and decodes three ints, reqId, srcId and sid, as a fixed 12-byte message. marshal and
 * unmarshal share that order, and sid is 0 unless it is set.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallSimple
  implements Marshallable
{
  public int reqId;
  public int srcId;
  public int sid = 0;
  
  @Override
  public int size()
  {
    return 12;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(reqId);
    out.putInt(srcId);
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
      sid = in.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      // A buffer with fewer than 12 bytes is reported here and rethrown as ProtocolException.
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
