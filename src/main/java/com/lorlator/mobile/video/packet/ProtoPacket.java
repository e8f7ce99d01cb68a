/*
 * Models a packet whose first 12 bytes are fixed: a length/type short, version, flags, sessionId,
 * timestamp, a header byte and a presence byte at offset 11. Optional fields follow in this order,
 * each when its presence bit is set: 0x1 seqNum (4 bytes), 0x2 ext (1), 0x4 ackTime (4), 0x8
 * extFlags (1), 0x10 ackFlags (1) and 0x80 extValue (4). The static helpers peek at or patch raw
 * buffers by offsets computed from that byte, parse reads the layout sequentially, and serialize
 * writes it back.
 */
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
  
  /**
   * Locates the slot that parse reads as ackTime: offset 12, plus 4 for presence bit 0x1, plus 1
   * for 0x2. Only when bit 0x4 is set does it return the old content in seq and overwrite the slot
   * with value; e.g. presence 0x05 puts the slot at offset 16.
   */
  public static HeaderInfo readHeaderAndPatch(ByteBuffer buffer, int value, boolean markExt)
  {
    if (buffer == null) {
      return null;
    }
    HeaderInfo info = new HeaderInfo();
    int i = buffer.get(11);
    int j = 12;
    if ((i & 0x1) != 0) {
      j = 16;
    }
    int k = j;
    if ((i & 0x2) != 0) {
      k = j + 1;
    }
    // Reads the stored value and overwrites it in place with value
    if ((i & 0x4) != 0)
    {
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      info.seq = buffer.getInt(k);
      buffer.putInt(k, value);
    }
    // value now holds the sign-extended flags byte at offset 3: isAck means its low 3 bits equal
    // 1, and markExt sets bit 0x8 in the buffer.
    value = buffer.get(3);
    if (markExt) {
      buffer.put(3, (byte)(value | 0x8));
    }
    info.isAck = (value & 0x7) == 1;
    info.length = buffer.getInt(4);
    buffer.rewind();
    return info;
  }
  
  /**
   * Adds the fixed 12 bytes and each optional field selected at offset 11, giving the body offset,
   * or -1 for a null buffer. Bits 0x20 and 0x40 add nothing, and the sign-extended byte makes the
   * last mask test bit 0x80. E.g. 0x05 gives 20 and 0x9F gives 27.
   */
  public static int headerLength(ByteBuffer buffer)
  {
    if (buffer == null) {
      return -1;
    }
    int j = 12;
    int i = buffer.get(11);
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
  
  /**
   * Reads without moving position. seq is the ackTime slot when presence bit 0x4 is set, hasExt is
   * bit 0x8 of the flags byte, hasPayload is false only when its low 3 bits are 0, and length is
   * the short at offset 4.
   */
  public static ExtHeaderInfo parseHeader(ByteBuffer buffer)
  {
    boolean hasPayload = true;
    if (buffer == null) {
      return null;
    }
    ExtHeaderInfo info = new ExtHeaderInfo();
    int i = buffer.get(11);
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
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      info.seq = buffer.getInt(k);
    }
    j = buffer.get(3);
    info.hasExt = (j & 0x8) != 0;
    if ((j & 0x7) == 0) {
      hasPayload = false;
    }
    info.hasPayload = hasPayload;
    info.length = buffer.getShort(4);
    return info;
  }
  
  public static ProtoPacket parse(ByteBuffer buffer, ByteBuffer bodyBuffer)
  {
    ProtoPacket packet = new ProtoPacket();
    buffer.getShort();
    packet.version = buffer.get();
    packet.flags = buffer.get();
    packet.sessionId = buffer.getShort();
    packet.timestamp = buffer.getInt();
    packet.header = buffer.get();
    packet.presence = buffer.get();
    int i = packet.presence;
    if ((i & 0x1) != 0) {
      packet.seqNum = buffer.getInt();
    }
    if ((i & 0x2) != 0) {
      packet.ext = buffer.get();
    }
    if ((i & 0x4) != 0) {
      packet.ackTime = buffer.getInt();
    }
    if ((i & 0x8) != 0) {
      packet.extFlags = buffer.get();
    }
    if ((i & 0x10) != 0) {
      packet.ackFlags = buffer.get();
    }
    if ((i & 0xFFFFFF80) != 0) {
      packet.extValue = buffer.getInt();
    }
    // parse starts at the buffer's current position, so the caller passes it at byte 0. The
    // remainder is copied into bodyBuffer, which must have room, and body keeps a reference to
    // that caller-supplied buffer.
    bodyBuffer.put(buffer);
    bodyBuffer.flip();
    packet.body = bodyBuffer;
    return packet;
  }
  
  /**
   * Returns the low 16 bits, e.g. 0x12345678 gives 0x5678, but only when flag 0x40 from
   * markPresent is set; the presence bit that setAckTime sets is not checked.
   */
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
  
  /**
   * Borrows from VideoEngine.bufferPool and writes the fields in parse order, then the optional
   * extra int, then length bytes of payload. The extra int has no presence bit, so parsing the
   * result would yield it as the first 4 body bytes.
   */
  public final ByteBuffer serialize(byte[] payload, int length, boolean writeValue, int value)
  {
    ByteBuffer buffer = VideoEngine.bufferPool.borrow();
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    // Placeholder for the length/type word, filled in after flip
    buffer.putShort((short)0);
    buffer.put(this.version);
    buffer.put(this.flags);
    buffer.putShort(this.sessionId);
    buffer.putInt(this.timestamp);
    buffer.put(this.header);
    buffer.put(this.presence);
    if ((this.presence & 0x1) != 0) {
      buffer.putInt(this.seqNum);
    }
    if ((this.presence & 0x2) != 0) {
      buffer.put(this.ext);
    }
    if ((this.presence & 0x4) != 0) {
      buffer.putInt(this.ackTime);
    }
    if ((this.presence & 0x8) != 0) {
      buffer.put(this.extFlags);
    }
    if ((this.presence & 0x10) != 0) {
      buffer.put(this.ackFlags);
    }
    if ((this.presence & 0xFFFFFF80) != 0) {
      buffer.putInt(this.extValue);
    }
    if (writeValue) {
      buffer.putInt(value);
    }
    buffer.put(payload, 0, length);
    buffer.flip();
    // The first short becomes total length << 4 with type 5 in the low 4 bits, e.g. 30 bytes give
    // 485. Lengths above 4095 lose their high bits.
    value = (short)buffer.limit();
    buffer.putShort(0, (short)(value << 4 | 0x5));
    return buffer;
  }
  
  public final void setAckFlags(byte ackFlags)
  {
    this.ackFlags = ackFlags;
    this.presence = ((byte)(this.presence | 0x10));
  }
  
  public final void setAckTime(int ackTime)
  {
    this.ackTime = ackTime;
    this.presence = ((byte)(this.presence | 0x4));
  }
  
  public final void setExt(byte ext)
  {
    this.ext = ext;
    this.presence = ((byte)(this.presence | 0x2));
  }
  
  public final void setSeq(int seq)
  {
    this.seqNum = seq;
    this.presence = ((byte)(this.presence | 0x1));
  }
  
  /**
   * Keeps the low 3 bits of type, sets bit 0x80 and clears every other flag, so the mark methods
   * must follow it; e.g. type 9 gives 0x81.
   */
  public final void setType(byte type)
  {
    this.flags = ((byte)((type & 0x7) | 0xFFFFFF80));
  }
}
