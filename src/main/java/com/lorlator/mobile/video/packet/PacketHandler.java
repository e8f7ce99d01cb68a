/*
 * Handler contract for one received packet buffer, implemented by PacketDispatcher and
 * VoicePkgNumHandler.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;

public abstract interface PacketHandler
{
  public abstract void handle(ByteBuffer buffer);
}
