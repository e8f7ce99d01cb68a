/*
 * Holds the reply to a call request: a result code, request and party ids, an optional cookie, two
 * timestamps, and two lists of ServerPorts proxies. marshal and unmarshal walk the same order. The
 * cookie travels as a short length followed by its bytes, and each list goes through ProtoHelper's
 * vector helpers. size adds the fixed 28 bytes to the cookie length and the two vector sizes.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.ServerPorts;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public final class CallResponse
  implements Marshallable
{
  public short resCode;
  public int reqId;
  public int srcId;
  public int uid;
  public int sid;
  public byte[] cookie;
  public int timestamp;
  public int sidTimestamp;
  public Vector mediaProxyInfos;
  public Vector videoProxyInfos;
  
  @Override
  public String toString()
  {
    String s = "mResCode:" + resCode;
    s = s + " mReqid:" + reqId;
    // Masking with 0xFFFFFFFFL widens the id to a long so that ids with the top bit set print as
    // unsigned; for example, -1 prints as 4294967295.
    s = s + " mSrcId:" + (srcId & 0xFFFFFFFFL);
    s = s + " mUid:" + (uid & 0xFFFFFFFFL);
    s = s + " mCookie.len:" + (cookie == null ? 0 : cookie.length);
    s = s + " mTimestamp:" + timestamp;
    s = s + " mSidTimestamp:" + sidTimestamp;
    s = s + " mMediaProxyInfo.len:" + (mediaProxyInfos == null ? 0 : mediaProxyInfos.size());
    Iterator proxies;
    if (mediaProxyInfos != null)
    {
      proxies = mediaProxyInfos.iterator();
      while (proxies.hasNext()) {
        s = s + ((ServerPorts)proxies.next()).toString();
      }
    }
    s = s + "\n";
    s = s + " mVideoProxyInfo.len:" + (videoProxyInfos == null ? 0 : videoProxyInfos.size());
    if (videoProxyInfos != null)
    {
      proxies = videoProxyInfos.iterator();
      while (proxies.hasNext()) {
        s = s + ((ServerPorts)proxies.next()).toString();
      }
    }
    return s;
  }
  
  @Override
  public int size()
  {
    // The fixed part is resCode 2, four ints 16, the cookie length 2 and the two timestamps 8,
    // which makes 28.
    return 2 + 4 + 4 + 4 + 4 + 2 + (cookie == null ? 0 : cookie.length) + 4 + 4 + ProtoHelper.sizeOfVector(mediaProxyInfos) + ProtoHelper.sizeOfVector(videoProxyInfos);
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putShort(resCode);
    out.putInt(reqId);
    out.putInt(srcId);
    // sid is written before uid, and unmarshal reads them in that same order.
    out.putInt(sid);
    out.putInt(uid);
    if ((cookie != null) && (cookie.length != 0))
    {
      out.putShort((short)cookie.length);
      out.put(cookie, 0, cookie.length);
    }
    else
    {
      // A null or empty cookie is sent as length 0 and decodes back to null.
      out.putShort((short)0);
    }
    out.putInt(timestamp);
    out.putInt(sidTimestamp);
    out = ProtoHelper.putVector(out, mediaProxyInfos, ServerPorts.class);
    out = ProtoHelper.putVector(out, videoProxyInfos, ServerPorts.class);
    return out;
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
      sid = in.getInt();
      uid = in.getInt();
      short cookieLen = in.getShort();
      // A negative length, which comes from a short with its top bit set, raises
      // ProtocolException.
      if ((cookieLen < 0) || (cookieLen > 262144)) {
        throw new ProtocolException();
      }
      if (cookieLen > 0)
      {
        cookie = new byte[cookieLen];
        in.get(cookie, 0, cookieLen);
      }
      else
      {
        cookie = null;
      }
      timestamp = in.getInt();
      sidTimestamp = in.getInt();
      mediaProxyInfos = ProtoHelper.getVector(in, ServerPorts.class);
      videoProxyInfos = ProtoHelper.getVector(in, ServerPorts.class);
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
