/*
 * Decodes a result message made of a short code followed by four ints. The class is receive-only:
 * size and marshal throw UnsupportedOperationException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallResult
  implements Marshallable
{
  public short resCode;
  public int reqId;
  public int srcId;
  public int uid;
  public int sid;
  
  @Override
  public String toString()
  {
    String s = "mResCode:" + resCode;
    s = s + " mReqId:" + reqId;
    s = s + " mSrcId:" + srcId;
    s = s + " mUid:" + uid;
    s = s + " mSid:" + sid;
    return s;
  }
  
  @Override
  public int size()
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void unmarshal(ByteBuffer in)
    throws ProtocolException
  {
    try
    {
      resCode = in.getShort();
      reqId = in.getInt();
      srcId = in.getInt();
      // uid is read before sid here, the reverse of the order CallResponse uses.
      uid = in.getInt();
      sid = in.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      // A message shorter than 18 bytes ends up here and is rethrown as a ProtocolException.
      throw new ProtocolException(e);
    }
  }
}
