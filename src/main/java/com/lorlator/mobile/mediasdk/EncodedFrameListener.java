/*
 * Callback receiving an encoded frame, its extra data and further unnamed values.
 */
package com.lorlator.mobile.mediasdk;

public abstract interface EncodedFrameListener
{
  public abstract void onEncodedFrame(byte[] data, int length, byte[] extraData, int extraLength, int arg4, int arg5, int arg6, boolean flag);
}
