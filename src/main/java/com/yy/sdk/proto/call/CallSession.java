/*
 * Carries a session set-up message of four ints followed by media and video proxy lists of
 * ServerPorts. marshal and unmarshal use the same order, with the lists going through
 * ProtoHelper's vector helpers, and size is the 16 fixed bytes plus both vector sizes. Both lists
 * start as empty Vectors, so a fresh instance can be sized and marshalled without setting them.
 * unmarshal replaces both lists with what getVector returns.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ServerPorts;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class CallSession
  implements Marshallable
{
  public int reqId;
  public int srcId;
  public int sid;
  public int uid;
  public Vector mediaProxyInfos = new Vector();
  public Vector videoProxyInfos = new Vector();
  
  @Override
  public String toString()
  {
    // Each id is masked to a long so that it prints as unsigned.
    String str = "mReqId:" + (reqId & 0xFFFFFFFFL);
    str = str + "mSrcId:" + (srcId & 0xFFFFFFFFL);
    str = str + "mSid:" + (sid & 0xFFFFFFFFL);
    str = str + "mUid:" + (uid & 0xFFFFFFFFL);
    str = str + " mMediaProxyInfo size:" + mediaProxyInfos.size();
    str = str + " mVideoProxyInfo size:" + (videoProxyInfos == null ? 0 : videoProxyInfos.size());
    return str;
  }
  
  @Override
  public int size()
  {
    return ProtoHelper.sizeOfVector(mediaProxyInfos) + 16 + ProtoHelper.sizeOfVector(videoProxyInfos);
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(reqId);
    out.putInt(srcId);
    out.putInt(sid);
    out.putInt(uid);
    out = ProtoHelper.putVector(out, mediaProxyInfos, ServerPorts.class);
    return ProtoHelper.putVector(out, videoProxyInfos, ServerPorts.class);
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
      uid = in.getInt();
      mediaProxyInfos = ProtoHelper.getVector(in, ServerPorts.class);
      videoProxyInfos = ProtoHelper.getVector(in, ServerPorts.class);
      return;
    }
    catch (BufferUnderflowException e)
    {
      // The stack trace is printed before the underflow is rethrown as ProtocolException.
      e.printStackTrace();
      throw new ProtocolException(e);
    }
  }
}
