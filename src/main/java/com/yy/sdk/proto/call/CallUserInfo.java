/*
 * Carries a user's id, a timestamp and an info string. The string goes out as a short byte count
 * followed by its bytes from getBytes(), with null or empty written as length 0. size relies on
 * ProtoHelper.sizeOfString to count that part.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallUserInfo
  implements Marshallable
{
  public int srcUid;
  public int timestamp;
  public String info;
  
  @Override
  public String toString()
  {
    return "mSrcUid:" + srcUid;
  }
  
  @Override
  public int size()
  {
    return 4 + 4 + ProtoHelper.sizeOfString(info);
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(srcUid);
    out.putInt(timestamp);
    if ((info != null) && (info.length() > 0))
    {
      out.putShort((short)info.getBytes().length);
      out.put(info.getBytes());
    }
    else
    {
      out.putShort((short)0);
    }
    return out;
  }
  
  @Override
  public void unmarshal(ByteBuffer in)
    throws ProtocolException
  {
    try
    {
      srcUid = in.getInt();
      timestamp = in.getInt();
      short len = in.getShort();
      if (len < 0) {
        throw new ProtocolException();
      }
      // A negative count was rejected above. A String is always built here, so a length of 0
      // decodes to an empty string, not null.
      byte[] arrayOfByte = new byte[len];
      in.get(arrayOfByte);
      info = new String(arrayOfByte);
      return;
    }
    catch (BufferUnderflowException e)
    {
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
