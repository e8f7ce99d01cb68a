/*
 * Listener told a new width and height.
 */
package com.lorlator.mobile.video.codec;

public abstract interface VideoSizeListener
{
  public abstract void onSizeChanged(int width, int height);
}
