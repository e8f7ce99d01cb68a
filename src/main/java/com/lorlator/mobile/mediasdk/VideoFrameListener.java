/*
 * Callback receiving a video packet Payload plus one int.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.video.packet.Payload;

public abstract interface VideoFrameListener
{
  public abstract void onVideoFrame(Payload payload, int value);
}
