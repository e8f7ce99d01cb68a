/*
 * Result holder that ProtoPacket.parseHeader fills with seq, ext flag, payload flag and length.
 */
package com.lorlator.mobile.video.packet;

public final class ExtHeaderInfo
{
  public boolean hasExt;
  public boolean hasPayload;
  public short length;
  public int seq;
}
