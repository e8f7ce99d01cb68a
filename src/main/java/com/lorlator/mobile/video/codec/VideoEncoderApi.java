/*
 * Encoder contract: open configures and starts encoding, encode submits a raw frame, and close
 * stops it. resetparams and resetEncodeSize adjust a running encoder.
 */
package com.lorlator.mobile.video.codec;

public abstract interface VideoEncoderApi
{
  public abstract void addEncodeCallback(EncodeCallback callback);

  public abstract void addEncodeChangeListener(EncodeSizeListener listener);

  public abstract void close();

  public abstract boolean encode(byte[] frame, int length);

  public abstract void forceSendIFrame(boolean forceSendIFrame);

  public abstract int getCodeRate();

  /**
   * Hands out a pooled array; pass it to encode to queue it without a copy, or to
   * recyleEncoderBuffer to return it.
   */
  public abstract byte[] getEncoderBuffer();

  public abstract int getFrameRate();

  public abstract int getIFrameIVal();

  public abstract void notifySendDone();

  public abstract void open(int encoderType, int width, int height, int picWidth, int picHeight, int codeRate, int frameRate);

  public abstract void recyleEncoderBuffer(byte[] data);

  public abstract void resetEncodeSize(int width, int height, int picWidth, int picHeight);

  public abstract void resetparams(int frameRate, int codeRate, int iFrameInterval, boolean lowCodeRateEnhancement, int minFrameRate);

  public abstract void setRcControlMethod(int rcMethod);
}
