/*
 * Carries a notification between two users along with a video flag. marshal writes the two uids, a
 * flag byte of 1 or 0, a zero short and then the attachment; size counts the same 11 bytes plus
 * attachment.size(). Both methods need attachment to be non-null. unmarshal reads the uids and the
 * flag, then reads info and the attachment only while bytes remain.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CallNotify
  implements Marshallable
{
  public int srcUid;
  public int tarUid;
  public boolean video;
  public String info;
  public PeerInfo attachment;
  
  @Override
  public int size()
  {
    return 4 + 4 + 1 + 2 + attachment.size();
  }
  
  @Override
  public ByteBuffer marshal(ByteBuffer out)
  {
    out.putInt(srcUid);
    out.putInt(tarUid);
    if (video) {
      out.put((byte)1);
    } else {
      out.put((byte)0);
    }
    out.putShort((short)0);
    return attachment.marshal(out);
  }
  
  @Override
  public void unmarshal(ByteBuffer in)
    throws ProtocolException
  {
    try
    {
      srcUid = in.getInt();
      tarUid = in.getInt();
      attachment = new PeerInfo();
      byte b = in.get();
      // Any byte other than 1 decodes as false.
      if (b == 1) {
        video = true;
      } else {
        video = false;
      }
      if (in.remaining() > 0)
      {
        byte[] bytes = ProtoHelper.getBytes(in);
        if (bytes != null) {
          info = new String(bytes);
        } else {
          info = null;
        }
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
