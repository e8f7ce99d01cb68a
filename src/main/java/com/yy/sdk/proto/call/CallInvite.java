package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The trailing fields otherInfo, token and attachment are optional on read. Each one is parsed
 * only while bytes remain.
 */
public final class CallInvite
  implements Marshallable
{
  public int srcUid;
  public int tarUid;
  public byte version;
  public int sid;
  public Map attenderInfo;
  public int extraId;
  public PYYMediaServerInfo msInfo;
  public short mode;
  public String otherInfo;
  public int token;
  public PeerInfo attachment;
  
  @Override
  public String toString()
  {
    String s = "mSrcUid:" + srcUid;
    s = s + " mTarUid:" + tarUid;
    s = s + " mVersion:" + version;
    s = s + " mSid:" + sid;
    s = s + " mAttenderInfo.len:" + (attenderInfo == null ? 0 : attenderInfo.size());
    if (msInfo != null) {
      s = s + "\n mMsInfo.info:" + msInfo.toString();
    }
    if (otherInfo != null) {
      s = s + "\n mOtherInfo.info:" + otherInfo;
    }
    return s;
  }
  
  @Override
  public int size()
  {
    // 21 = srcUid 4 + tarUid 4 + version 1 + sid 4 + entry count 4 + extraId 4.
    int i = 21;
    if ((attenderInfo != null) && (attenderInfo.size() > 0))
    {
      Iterator localIterator = attenderInfo.keySet().iterator();
      while (localIterator.hasNext())
      {
        int key = ((Integer)localIterator.next()).intValue();
        // Each entry costs key 4, '=' 1 and length 2, plus the string's encoded byte count, as
        // written by marshal via getBytes().
        i = i + 4 + 1 + 2 + ((String)attenderInfo.get(Integer.valueOf(key))).getBytes().length;
      }
    }
    // Bit 0 of version selects an embedded media server block. Without it, a 4-byte zero takes its
    // place.
    if ((version & 0x1) > 0) {
      i += msInfo == null ? 4 : msInfo.size();
    } else {
      i += 4;
    }
    // mode takes 2, the always-empty otherInfo length takes 2, and token takes 4.
    i = i + 2 + 2 + 4;
    if (attachment != null) {
      i += attachment.size();
    }
    return i;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putInt(srcUid);
    paramByteBuffer.putInt(tarUid);
    paramByteBuffer.put(version);
    paramByteBuffer.putInt(sid);
    if ((attenderInfo != null) && (attenderInfo.size() > 0))
    {
      // The count is written first. HashMap iteration decides the entry order, so no order can be
      // relied on.
      paramByteBuffer.putInt(attenderInfo.size());
      Iterator localIterator = attenderInfo.keySet().iterator();
      while (localIterator.hasNext())
      {
        int i = ((Integer)localIterator.next()).intValue();
        paramByteBuffer.putInt(i);
        // '=' separator between key and value
        paramByteBuffer.put((byte)61);
        paramByteBuffer.putShort((short)((String)attenderInfo.get(Integer.valueOf(i))).getBytes().length);
        paramByteBuffer.put(((String)attenderInfo.get(Integer.valueOf(i))).getBytes());
      }
    }
    else
    {
      paramByteBuffer.putInt(0);
    }
    paramByteBuffer.putInt(extraId);
    // If the bit is set but msInfo is null, the 4-byte placeholder is still written, which matches
    // size().
    if (((version & 0x1) > 0) && (msInfo != null)) {
      paramByteBuffer = msInfo.marshal(paramByteBuffer);
    } else {
      paramByteBuffer.putInt(0);
    }
    paramByteBuffer.putShort(mode);
    // otherInfo is never sent; its length is always 0.
    paramByteBuffer.putShort((short)0);
    paramByteBuffer.putInt(token);
    return attachment != null ? attachment.marshal(paramByteBuffer) : paramByteBuffer;
  }
  
  @Override
  public void unmarshal(ByteBuffer paramByteBuffer)
    throws ProtocolException
  {
    try
    {
      srcUid = paramByteBuffer.getInt();
      tarUid = paramByteBuffer.getInt();
      version = paramByteBuffer.get();
      sid = paramByteBuffer.getInt();
      attenderInfo = new HashMap();
      // Created up front so attachment is non-null even when no trailing bytes follow.
      attachment = new PeerInfo();
      int k = paramByteBuffer.getInt();
      // More than 512 entries is rejected. A negative count simply reads no entries.
      if (k > 512) {
        throw new ProtocolException();
      }
      for (int j = 0; j < k; j++)
      {
        int i = paramByteBuffer.getInt();
        // skip the '=' separator
        paramByteBuffer.get();
        short m = paramByteBuffer.getShort();
        // Negative lengths are rejected before allocating.
        if (m < 0) {
          throw new ProtocolException();
        }
        byte[] arrayOfByte = new byte[m];
        paramByteBuffer.get(arrayOfByte, 0, m);
        attenderInfo.put(Integer.valueOf(i), new String(arrayOfByte));
      }
      extraId = paramByteBuffer.getInt();
      if ((version & 0x1) > 0)
      {
        msInfo = new PYYMediaServerInfo();
        msInfo.unmarshal(paramByteBuffer);
      }
      else
      {
        paramByteBuffer.getInt();
      }
      mode = paramByteBuffer.getShort();
      // When otherInfo or token are absent from the input, they keep their previous values.
      if (paramByteBuffer.remaining() > 0)
      {
        byte[] bytes = ProtoHelper.getBytes(paramByteBuffer);
        if (bytes != null) {
          otherInfo = new String(bytes);
        } else {
          otherInfo = null;
        }
      }
      if (paramByteBuffer.remaining() > 0) {
        token = paramByteBuffer.getInt();
      }
      if (paramByteBuffer.remaining() > 0) {
        attachment.unmarshal(paramByteBuffer);
      }
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
