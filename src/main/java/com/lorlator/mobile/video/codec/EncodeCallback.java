/*
 * Receives an encoded frame, its length, key-frame flag and timestamps.
 */
package com.lorlator.mobile.video.codec;

import java.nio.ByteBuffer;

public abstract interface EncodeCallback
{
  public abstract void onEncodedFrame(boolean keyFrame, ByteBuffer data, int length, int pts, int dts);
}
