package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 16 bytes: reqId 4, srcId 4, flag 2, mode 2, sid 4. The two shorts sit between srcId and sid.
 */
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
    return 16;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putInt(reqId);
    paramByteBuffer.putInt(srcId);
    paramByteBuffer.putShort(flag);
    paramByteBuffer.putShort(mode);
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
      flag = paramByteBuffer.getShort();
      mode = paramByteBuffer.getShort();
      sid = paramByteBuffer.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
