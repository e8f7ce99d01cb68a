/*
 * Holds one pooled ByteBuffer and a dirty flag marking a queued frame.
 */
package com.lorlator.mobile.video.codec;

import java.nio.ByteBuffer;

public final class CodecBuffer
{
  ByteBuffer buffer;
  boolean dirty;

  CodecBuffer(byte unused)
  {
    this();
  }

  private CodecBuffer()
  {
  }

  public final ByteBuffer getBuffer()
  {
    return this.buffer;
  }
}
