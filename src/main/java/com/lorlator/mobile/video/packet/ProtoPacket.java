package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.lorlator.mobile.video.engine.VideoEngine;

public class ProtoPacket
{
  public ByteBuffer raw;
  public boolean sent;
  public boolean resent;
  public ByteBuffer body = null;
  public boolean checked = false;
  public int fecBlockSize = 0;
  private byte ext = 0;
  private byte extFlags = 0;
  private int extValue = 0;
  private int ackTime = 0;
  private byte ackFlags = 0;
  private byte flags = 0;
  public byte header = 0;
  public int length = 0;
  private byte presence = 0;
  private int seqNum = 0;
  public short sessionId = 0;
  public int timestamp = 0;
  public byte version = 0;
  
  public static HeaderInfo readHeaderAndPatch(ByteBuffer paramByteBuffer, int paramInt, boolean paramBoolean)
  {
    if (paramByteBuffer == null) {
      return null;
    }
    HeaderInfo localHeaderInfo = new HeaderInfo();
    int i = paramByteBuffer.get(11);
    int j = 12;
    if ((i & 0x1) != 0) {
      j = 16;
    }
    int k = j;
    if ((i & 0x2) != 0) {
      k = j + 1;
    }
    // Reads the stored value and overwrites it in place with paramInt
    if ((i & 0x4) != 0)
    {
      paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      localHeaderInfo.seq = paramByteBuffer.getInt(k);
      paramByteBuffer.putInt(k, paramInt);
    }
    paramInt = paramByteBuffer.get(3);
    if (paramBoolean) {
      paramByteBuffer.put(3, (byte)(paramInt | 0x8));
    }
    localHeaderInfo.isAck = (paramInt & 0x7) == 1;
    localHeaderInfo.length = paramByteBuffer.getInt(4);
    paramByteBuffer.rewind();
    return localHeaderInfo;
  }
  
  public static int headerLength(ByteBuffer paramByteBuffer)
  {
    if (paramByteBuffer == null) {
      return -1;
    }
    int j = 12;
    int i = paramByteBuffer.get(11);
    if ((i & 0x1) != 0) {
      j = 16;
    }
    int k = j;
    if ((i & 0x2) != 0) {
      k = j + 1;
    }
    j = k;
    if ((i & 0x4) != 0) {
      j = k + 4;
    }
    k = j;
    if ((i & 0x8) != 0) {
      k = j + 1;
    }
    j = k;
    if ((i & 0x10) != 0) {
      j = k + 1;
    }
    k = j;
    if ((i & 0xFFFFFF80) != 0) {
      k = j + 4;
    }
    return k;
  }
  
  public static ExtHeaderInfo parseHeader(ByteBuffer paramByteBuffer)
  {
    boolean bool = true;
    if (paramByteBuffer == null) {
      return null;
    }
    ExtHeaderInfo localExtHeaderInfo = new ExtHeaderInfo();
    int i = paramByteBuffer.get(11);
    int j = 12;
    if ((i & 0x1) != 0) {
      j = 16;
    }
    int k = j;
    if ((i & 0x2) != 0) {
      k = j + 1;
    }
    if ((i & 0x4) != 0)
    {
      paramByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      localExtHeaderInfo.seq = paramByteBuffer.getInt(k);
    }
    j = paramByteBuffer.get(3);
    localExtHeaderInfo.hasExt = (j & 0x8) != 0;
    if ((j & 0x7) == 0) {
      bool = false;
    }
    localExtHeaderInfo.hasPayload = bool;
    localExtHeaderInfo.length = paramByteBuffer.getShort(4);
    return localExtHeaderInfo;
  }
  
  public static ProtoPacket parse(ByteBuffer paramByteBuffer1, ByteBuffer paramByteBuffer2)
  {
    ProtoPacket localProtoPacket = new ProtoPacket();
    paramByteBuffer1.getShort();
    localProtoPacket.version = paramByteBuffer1.get();
    localProtoPacket.flags = paramByteBuffer1.get();
    localProtoPacket.sessionId = paramByteBuffer1.getShort();
    localProtoPacket.timestamp = paramByteBuffer1.getInt();
    localProtoPacket.header = paramByteBuffer1.get();
    localProtoPacket.presence = paramByteBuffer1.get();
    int i = localProtoPacket.presence;
    if ((i & 0x1) != 0) {
      localProtoPacket.seqNum = paramByteBuffer1.getInt();
    }
    if ((i & 0x2) != 0) {
      localProtoPacket.ext = paramByteBuffer1.get();
    }
    if ((i & 0x4) != 0) {
      localProtoPacket.ackTime = paramByteBuffer1.getInt();
    }
    if ((i & 0x8) != 0) {
      localProtoPacket.extFlags = paramByteBuffer1.get();
    }
    if ((i & 0x10) != 0) {
      localProtoPacket.ackFlags = paramByteBuffer1.get();
    }
    if ((i & 0xFFFFFF80) != 0) {
      localProtoPacket.extValue = paramByteBuffer1.getInt();
    }
    paramByteBuffer2.put(paramByteBuffer1);
    paramByteBuffer2.flip();
    localProtoPacket.body = paramByteBuffer2;
    return localProtoPacket;
  }
  
  public final short getAckTimeShort()
  {
    if (hasAckTime()) {
      return (short)(this.ackTime & 0xFFFF);
    }
    return 0;
  }
  
  public final byte getFlags()
  {
    return this.flags;
  }
  
  public final byte getType()
  {
    return (byte)(this.flags & 0x7);
  }
  
  public final int getAckTime()
  {
    return this.ackTime;
  }
  
  public final byte getAckFlags()
  {
    return this.ackFlags;
  }
  
  public final byte getPresence()
  {
    return this.presence;
  }
  
  public final byte getExt()
  {
    return this.ext;
  }
  
  public final byte getExtFlags()
  {
    return this.extFlags;
  }
  
  public final int getSeq()
  {
    return this.seqNum;
  }
  
  public final boolean hasAckFlags()
  {
    return (this.presence & 0x10) != 0;
  }
  
  public final boolean hasAckTime()
  {
    return (this.flags & 0x40) != 0;
  }
  
  public final boolean hasExtValue()
  {
    return (this.presence & 0x20) > 0;
  }
  
  public final boolean isAcked()
  {
    return (this.flags & 0x10) != 0;
  }
  
  public final boolean isCompressed()
  {
    return (this.flags & 0x8) != 0;
  }
  
  public final boolean isFlagged()
  {
    return (this.header & 0x8) != 0;
  }
  
  public final boolean isMarkedHasExt()
  {
    return (this.flags & 0x20) > 0;
  }
  
  public final void markAck()
  {
    this.flags = ((byte)(this.flags | 0x10));
  }
  
  public final void markExtended()
  {
    this.presence = ((byte)(this.presence | 0x20));
  }
  
  public final void markHasExt()
  {
    this.flags = ((byte)(this.flags | 0x20));
  }
  
  public final void markPresent()
  {
    this.flags = ((byte)(this.flags | 0x40));
  }
  
  public final ByteBuffer serialize(byte[] paramArrayOfByte, int paramInt1, boolean paramBoolean, int paramInt2)
  {
    ByteBuffer localByteBuffer = VideoEngine.bufferPool.borrow();
    localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    // Placeholder for the length/type word, filled in after flip
    localByteBuffer.putShort((short)0);
    localByteBuffer.put(this.version);
    localByteBuffer.put(this.flags);
    localByteBuffer.putShort(this.sessionId);
    localByteBuffer.putInt(this.timestamp);
    localByteBuffer.put(this.header);
    localByteBuffer.put(this.presence);
    if ((this.presence & 0x1) != 0) {
      localByteBuffer.putInt(this.seqNum);
    }
    if ((this.presence & 0x2) != 0) {
      localByteBuffer.put(this.ext);
    }
    if ((this.presence & 0x4) != 0) {
      localByteBuffer.putInt(this.ackTime);
    }
    if ((this.presence & 0x8) != 0) {
      localByteBuffer.put(this.extFlags);
    }
    if ((this.presence & 0x10) != 0) {
      localByteBuffer.put(this.ackFlags);
    }
    if ((this.presence & 0xFFFFFF80) != 0) {
      localByteBuffer.putInt(this.extValue);
    }
    if (paramBoolean) {
      localByteBuffer.putInt(paramInt2);
    }
    localByteBuffer.put(paramArrayOfByte, 0, paramInt1);
    localByteBuffer.flip();
    paramInt2 = (short)localByteBuffer.limit();
    localByteBuffer.putShort(0, (short)(paramInt2 << 4 | 0x5));
    return localByteBuffer;
  }
  
  public final void setAckFlags(byte paramByte)
  {
    this.ackFlags = paramByte;
    this.presence = ((byte)(this.presence | 0x10));
  }
  
  public final void setAckTime(int paramInt)
  {
    this.ackTime = paramInt;
    this.presence = ((byte)(this.presence | 0x4));
  }
  
  public final void setExt(byte paramByte)
  {
    this.ext = paramByte;
    this.presence = ((byte)(this.presence | 0x2));
  }
  
  public final void setSeq(int paramInt)
  {
    this.seqNum = paramInt;
    this.presence = ((byte)(this.presence | 0x1));
  }
  
  public final void setType(byte paramByte)
  {
    this.flags = ((byte)((paramByte & 0x7) | 0xFFFFFF80));
  }
}
