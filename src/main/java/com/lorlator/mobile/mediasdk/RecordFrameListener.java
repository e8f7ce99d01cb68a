/*
 * Callback receiving a recorded frame, three unnamed ints and a flag.
 */
package com.lorlator.mobile.mediasdk;

public abstract interface RecordFrameListener
{
  public abstract void onRecordFrame(byte[] data, int length, int arg2, int arg3, int arg4, boolean flag);
}
