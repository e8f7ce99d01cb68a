/*
 * Encodes and decodes a channel request: request and source ids, a short flag, a vector of
 * ClientInfo entries, then sid and appId. The vector sits between fixed fields, so marshal,
 * unmarshal and size must all keep it in that position. size adds the 18 fixed bytes to
 * ProtoHelper.sizeOfVector of the list.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class RequestChannel
  implements Marshallable
{
  public int reqId;
  public int srcId;
  public short flag;
  public Vector uinfos;
  public int sid;
  public int appId;
  
  @Override
  public String toString()
  {
    String s = "mReqId:" + reqId;
    s = s + " mSrcId:" + srcId;
    s = s + " mFlag:" + flag;
    s = s + " mSid:" + sid;
    s = s + " mAppId:" + appId;
    int i;
    if (uinfos == null) {
      i = 0;
    } else {
      i = uinfos.size();
    }
    s = s + " mUinfos.len:" + i;
    // Only the first ClientInfo is printed, and its client type is cast to int so that it shows as
    // a number.
    if (i > 0)
    {
      ClientInfo info = (ClientInfo)uinfos.elementAt(0);
      s = s + " mUinfos[0] ==> mSrcId:" + info.srcId;
      s = s + " mIP:" + info.ip;
      s = s + " mClientType:" + (int)info.clientType;
    }
    return s;
  }
  
  @Override
  public int size()
  {
    // This is 4 + 4 + 2 for reqId, srcId and flag, then the vector, then 4 + 4 for sid and appId.
    return 4 + 4 + 2 + ProtoHelper.sizeOfVector(uinfos) + 4 + 4;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(reqId);
    out.putInt(srcId);
    out.putShort(flag);
    out = ProtoHelper.putVector(out, uinfos, ClientInfo.class);
    out.putInt(sid);
    out.putInt(appId);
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
      flag = in.getShort();
      uinfos = ProtoHelper.getVector(in, ClientInfo.class);
      sid = in.getInt();
      appId = in.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
