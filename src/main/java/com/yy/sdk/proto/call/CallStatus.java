package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallStatus
  implements Marshallable
{
  /**
   * Five ints and one short make 5×4 + 2 = 22 bytes. Keep this in step with marshal and unmarshal.
   */
  static int size = 22;
  public int reqId;
  public int srcId;
  public int uid;
  public int sid;
  public int extra;
  public short flag;
  
  @Override
  public int size()
  {
    return size;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putInt(reqId);
    paramByteBuffer.putInt(srcId);
    paramByteBuffer.putInt(uid);
    paramByteBuffer.putInt(sid);
    paramByteBuffer.putInt(extra);
    paramByteBuffer.putShort(flag);
    return paramByteBuffer;
  }
  
  @Override
  public void unmarshal(ByteBuffer paramByteBuffer)
    throws ProtocolException
  {
    try
    {
      // This reads in the same order marshal writes, with the short flag last.
      reqId = paramByteBuffer.getInt();
      srcId = paramByteBuffer.getInt();
      uid = paramByteBuffer.getInt();
      sid = paramByteBuffer.getInt();
      extra = paramByteBuffer.getInt();
      flag = paramByteBuffer.getShort();
      return;
    }
    catch (BufferUnderflowException e)
    {
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
