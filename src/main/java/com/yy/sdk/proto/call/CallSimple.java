package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Three ints in 12 bytes: reqId, srcId, sid. sid is 0 unless it is set before sending.
 */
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
  public ByteBuffer marshal(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putInt(reqId);
    paramByteBuffer.putInt(srcId);
    paramByteBuffer.putInt(sid);
    return paramByteBuffer;
  }
  
  @Override
  public void unmarshal(ByteBuffer paramByteBuffer)
    throws ProtocolException
  {
    try
    {
      reqId = paramByteBuffer.getInt();
      srcId = paramByteBuffer.getInt();
      sid = paramByteBuffer.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
