/*
 * Encodes and decodes a fixed 22-byte status record: five ints followed by a short flag, read back
 * in the same order they are written.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallStatus
  implements Marshallable
{
  /**
   * Static, so all instances share it, and size() returns it; five 4-byte ints plus a 2-byte short
   * make 22.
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
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(reqId);
    out.putInt(srcId);
    out.putInt(uid);
    out.putInt(sid);
    out.putInt(extra);
    out.putShort(flag);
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
      uid = in.getInt();
      sid = in.getInt();
      extra = in.getInt();
      flag = in.getShort();
      return;
    }
    catch (BufferUnderflowException e)
    {
      // The underflow is printed, then rethrown as ProtocolException.
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
