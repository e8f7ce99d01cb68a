/*
 * Carries a list of PYYMediaServerInfo entries for a session, preceded by four ints: request id,
 * source id, session id and its timestamp. marshal and unmarshal use the same order, with the list
 * going through ProtoHelper's vector helpers. size is 16 plus ProtoHelper.sizeOfVector of the
 * list.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class MediaServerList
  implements Marshallable
{
  public int reqId;
  public int srcId;
  public int sid;
  public int sidTimestamp;
  public Vector msInfos;
  
  @Override
  public String toString()
  {
    // The ids are masked to longs so they print as unsigned; sidTimestamp is printed signed.
    String str = "mReqId:" + (reqId & 0xFFFFFFFFL);
    str = str + " mSrcId:" + (srcId & 0xFFFFFFFFL);
    str = str + " mSid:" + (sid & 0xFFFFFFFFL);
    str = str + " mSidTimestamp:" + sidTimestamp;
    str = str + " mMsInfos.len:" + (msInfos == null ? 0 : msInfos.size());
    str = str + " \n";
    if (msInfos != null)
    {
      int i = 0;
      while (i < msInfos.size())
      {
        // Each entry is printed after its index and a newline. Two entries therefore print as
        // "i:0" with the first entry, then "i:1" with the second.
        String s = str + "i:" + i + "\n";
        s = s + ((PYYMediaServerInfo)msInfos.get(i)).toString();
        str = s + " \n";
        i += 1;
      }
    }
    return str;
  }
  
  @Override
  public int size()
  {
    return 4 + 4 + 4 + 4 + ProtoHelper.sizeOfVector(msInfos);
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(reqId);
    out.putInt(srcId);
    out.putInt(sid);
    out.putInt(sidTimestamp);
    out = ProtoHelper.putVector(out, msInfos, PYYMediaServerInfo.class);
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
      sidTimestamp = in.getInt();
      msInfos = ProtoHelper.getVector(in, PYYMediaServerInfo.class);
      return;
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
