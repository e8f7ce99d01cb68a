/*
 * Callback contract that takes a single ByteBuffer.
 */
package com.lorlator.mobile.video.packet;

import java.nio.ByteBuffer;

public abstract interface BufferSink
{
  public abstract void accept(ByteBuffer buffer);
}
