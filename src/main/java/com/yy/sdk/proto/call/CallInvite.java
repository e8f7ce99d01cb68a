/*
 * Encodes and decodes a call invitation between two users. marshal writes the fixed header ints,
 * then a counted table of int keys to length-prefixed strings, then a media server block chosen by
 * bit 0 of version. After that come mode, a zero short, the token and an optional trailing
 * PeerInfo. size sums the same parts so the buffer can be allocated first. unmarshal reads in the
 * same order but treats the fields after mode as optional, reading each one only while bytes
 * remain.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CallInvite
  implements Marshallable
{
  public int srcUid;
  public int tarUid;
  public byte version;
  public int sid;
  /**
   * Maps Integer keys to String values; size and marshal cast the entries to these types.
   */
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
    // The 21 covers srcUid, tarUid, version, sid, the entry count and extraId: 4 + 4 + 1 + 4 + 4 +
    // 4.
    int i = 21;
    if ((attenderInfo != null) && (attenderInfo.size() > 0))
    {
      Iterator keys = attenderInfo.keySet().iterator();
      while (keys.hasNext())
      {
        int key = ((Integer)keys.next()).intValue();
        // Each entry costs key 4, '=' 1 and length 2, plus the string's encoded byte count, as
        // written by marshal via getBytes().
        i = i + 4 + 1 + 2 + ((String)attenderInfo.get(Integer.valueOf(key))).getBytes().length;
      }
    }
    // Bit 0 of version selects the media server block. When the bit is clear, or msInfo is null,
    // marshal writes a 4-byte zero instead, so 4 is counted.
    if ((version & 0x1) > 0) {
      i += msInfo == null ? 4 : msInfo.size();
    } else {
      i += 4;
    }
    // Counts mode, the zero short written after it, and token.
    i = i + 2 + 2 + 4;
    if (attachment != null) {
      i += attachment.size();
    }
    return i;
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(srcUid);
    out.putInt(tarUid);
    out.put(version);
    out.putInt(sid);
    if ((attenderInfo != null) && (attenderInfo.size() > 0))
    {
      out.putInt(attenderInfo.size());
      Iterator keys = attenderInfo.keySet().iterator();
      while (keys.hasNext())
      {
        int key = ((Integer)keys.next()).intValue();
        out.putInt(key);
        // '=' separator between key and value
        out.put((byte)61);
        out.putShort((short)((String)attenderInfo.get(Integer.valueOf(key))).getBytes().length);
        out.put(((String)attenderInfo.get(Integer.valueOf(key))).getBytes());
      }
    }
    else
    {
      // A null or empty table is sent as a count of zero with no entries after it.
      out.putInt(0);
    }
    out.putInt(extraId);
    if (((version & 0x1) > 0) && (msInfo != null)) {
      out = msInfo.marshal(out);
    } else {
      out.putInt(0);
    }
    out.putShort(mode);
    out.putShort((short)0);
    out.putInt(token);
    return attachment != null ? attachment.marshal(out) : out;
  }
  
  @Override
  public void unmarshal(ByteBuffer in)
    throws ProtocolException
  {
    try
    {
      srcUid = in.getInt();
      tarUid = in.getInt();
      version = in.get();
      sid = in.getInt();
      attenderInfo = new HashMap();
      attachment = new PeerInfo();
      int count = in.getInt();
      // Caps the entry count at 512 before any entries are read; a negative count simply runs no
      // iterations.
      if (count > 512) {
        throw new ProtocolException();
      }
      for (int j = 0; j < count; j++)
      {
        int key = in.getInt();
        // skip the '=' separator
        in.get();
        short len = in.getShort();
        if (len < 0) {
          throw new ProtocolException();
        }
        byte[] valueBytes = new byte[len];
        in.get(valueBytes, 0, len);
        attenderInfo.put(Integer.valueOf(key), new String(valueBytes));
      }
      extraId = in.getInt();
      if ((version & 0x1) > 0)
      {
        msInfo = new PYYMediaServerInfo();
        msInfo.unmarshal(in);
      }
      else
      {
        // When bit 0 of version is clear, this skips the 4-byte placeholder that marshal writes.
        in.getInt();
      }
      mode = in.getShort();
      // The fields from here on are optional. A shorter message leaves otherInfo and token at
      // their previous values and attachment as the empty PeerInfo created above.
      if (in.remaining() > 0)
      {
        byte[] bytes = ProtoHelper.getBytes(in);
        if (bytes != null) {
          otherInfo = new String(bytes);
        } else {
          otherInfo = null;
        }
      }
      if (in.remaining() > 0) {
        token = in.getInt();
      }
      if (in.remaining() > 0) {
        attachment.unmarshal(in);
      }
    }
    catch (BufferUnderflowException e)
    {
      throw new ProtocolException(e);
    }
  }
}
