/*
 * Decoder contract: decodeFrame takes a sized, timestamped frame slice; close ends decoding.
 */
package com.lorlator.mobile.video.codec;

import java.nio.ByteBuffer;

public abstract interface VideoDecoderApi
{
  public abstract void close();

  public abstract void decodeFrame(int width, int height, ByteBuffer frame, int offset, int length, int timestamp, boolean keyFrame);
}
