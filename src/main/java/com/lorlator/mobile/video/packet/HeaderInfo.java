/*
 * Result holder that ProtoPacket.readHeaderAndPatch fills with the replaced slot value, the ack
 * flag and the length.
 */
package com.lorlator.mobile.video.packet;

public final class HeaderInfo
{
  public boolean isAck;
  public int length;
  public int seq;
}
