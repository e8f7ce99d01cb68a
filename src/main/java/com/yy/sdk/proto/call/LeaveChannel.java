/*
 * Builds an outbound 16-byte leave message of four ints: reqId, srcId, uid and sid, in that order.
 * It cannot be decoded, because unmarshal throws UnsupportedOperationException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import java.nio.ByteBuffer;

public final class LeaveChannel
  implements Marshallable
{
  /**
   * Static, and returned by size(): four 4-byte ints.
   */
  static int size = 16;
  public int reqId;
  public int srcId;
  public int uid;
  public int sid;
  
  @Override
  public String toString()
  {
    String s = "mReqId:" + reqId;
    s = s + " mSrcId:" + srcId;
    s = s + " mUid:" + uid;
    s = s + " mSid:" + sid;
    return s;
  }
  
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
    return out;
  }
  
  @Override
  public void unmarshal(ByteBuffer in)
  {
    throw new UnsupportedOperationException();
  }
}
