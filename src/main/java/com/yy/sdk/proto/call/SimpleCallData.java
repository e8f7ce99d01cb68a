package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Three ints in 12 bytes, in the order srcId, sid, uid. The size field is not used by size().
 */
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
  public ByteBuffer marshal(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putInt(srcId);
    paramByteBuffer.putInt(sid);
    paramByteBuffer.putInt(uid);
    return paramByteBuffer;
  }
  
  @Override
  public void unmarshal(ByteBuffer paramByteBuffer)
    throws ProtocolException
  {
    try
    {
      srcId = paramByteBuffer.getInt();
      sid = paramByteBuffer.getInt();
      uid = paramByteBuffer.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
