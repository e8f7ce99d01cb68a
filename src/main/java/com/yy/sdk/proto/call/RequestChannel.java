package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * The ClientInfo vector sits between flag and sid. sid and appId can only be reached after the
 * whole vector is decoded.
 */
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
    // Only the first ClientInfo is printed.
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
    // reqId, srcId and flag take 4+4+2, then comes the vector, then 4+4 for sid and appId.
    return 4 + 4 + 2 + ProtoHelper.sizeOfVector(uinfos) + 4 + 4;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putInt(reqId);
    paramByteBuffer.putInt(srcId);
    paramByteBuffer.putShort(flag);
    paramByteBuffer = ProtoHelper.putVector(paramByteBuffer, uinfos, ClientInfo.class);
    paramByteBuffer.putInt(sid);
    paramByteBuffer.putInt(appId);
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
      uinfos = ProtoHelper.getVector(paramByteBuffer, ClientInfo.class);
      sid = paramByteBuffer.getInt();
      appId = paramByteBuffer.getInt();
      return;
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
