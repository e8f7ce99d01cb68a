/*
 * Notified of a new encode width and height.
 */
package com.lorlator.mobile.video.codec;

public abstract interface EncodeSizeListener
{
  public abstract void onSizeChanged(int width, int height);
}
