package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * size and marshal call attachment directly, so it must be set before sending.
 */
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
  public ByteBuffer marshal(ByteBuffer paramByteBuffer)
  {
    paramByteBuffer.putInt(srcUid);
    paramByteBuffer.putInt(tarUid);
    if (video) {
      paramByteBuffer.put((byte)1);
    } else {
      paramByteBuffer.put((byte)0);
    }
    // info is never sent; only a zero length goes out.
    paramByteBuffer.putShort((short)0);
    return attachment.marshal(paramByteBuffer);
  }
  
  @Override
  public void unmarshal(ByteBuffer paramByteBuffer)
    throws ProtocolException
  {
    try
    {
      srcUid = paramByteBuffer.getInt();
      tarUid = paramByteBuffer.getInt();
      // Created before reading so attachment is non-null even when there is no tail.
      attachment = new PeerInfo();
      byte b = paramByteBuffer.get();
      // Any byte other than 1 reads as not video.
      if (b == 1) {
        video = true;
      } else {
        video = false;
      }
      // info and attachment are optional on read. When info is absent it keeps its previous value.
      if (paramByteBuffer.remaining() > 0)
      {
        byte[] bytes = ProtoHelper.getBytes(paramByteBuffer);
        if (bytes != null) {
          info = new String(bytes);
        } else {
          info = null;
        }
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
