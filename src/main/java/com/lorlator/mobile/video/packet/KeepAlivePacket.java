/*
 * Plain holder for a keep-alive's sequence, send time and echo time.
 */
package com.lorlator.mobile.video.packet;

public final class KeepAlivePacket
{
  public int echoTime;
  public int seq;
  public int sendTime;
}
