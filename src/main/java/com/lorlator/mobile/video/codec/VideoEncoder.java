/*
 * Takes raw frames from callers, queues them in a CodecBufferManager, and hands encoding to native
 * methods and an EncodeThread that open starts. A caller can fetch a pooled array with
 * getEncoderBuffer, fill it and pass it to encode, which queues it without copying; any other
 * array is copied into a pooled buffer. encode then wakes one waiter on mReadyEvent, as
 * notifySendDone does. open sizes the pool, checks the parameters and closes any previous native
 * encoder before opening a new one. close stops the thread and the native encoder.
 */
package com.lorlator.mobile.video.codec;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

public class VideoEncoder
  implements VideoEncoderApi
{
  /**
   * Capacity of the direct encodedBytes buffer that open allocates.
   */
  public static final int EncoderBufSize = 153600;
  /**
   * Minimum size of each pooled input buffer. open uses the larger of this and one YUV 4:2:0
   * frame.
   */
  public static final int EncoderMaxSize = 460800;
  public static final int EncoderType_H264 = 0;
  public static final int EncoderType_H264HW = 2;
  public static final int EncoderType_VP8 = 1;
  /**
   * Matches the three buffers that CodecBufferManager.initBuffers creates.
   */
  static final int NUM_ENCODER_BUFFERS = 3;
  public static final int RC_MethodType_ABR = 2;
  public static final int RC_MethodType_CRF = 1;
  public static final String TAG = "VideoEncoder";
  ByteBuffer encodedBytes;
  int encodedBytesLen = -1;
  int encodedframeType = -1;
  int encodeddts = -1;
  int encodedpts = -1;
  int encodedseq = -1;
  CodecBufferManager codecBufMgr = new CodecBufferManager();
  EncodeCallback mIOnVideoEncodeCallBack = null;
  EncodeSizeListener mIOnVideoEncodeChangeListener = null;
  int mPicWidth = 0;
  int mPicHeight = 0;

  private void stopEncodeThread()
  {
    Logger.info("yy-videoencoder", "stopEncodeThread");
    // Does nothing once mIsRunning is false, so a second close has no effect.
    if (this.mIsRunning)
    {
      this.mIsRunning = false;
      if (this.mVideoEncoderThread != null)
      {
        this.mVideoEncoderThread.interrupt();
        try
        {
          // join makes closeEncoder run only after the thread has ended. An interrupted join is
          // printed and teardown continues.
          this.mVideoEncoderThread.join();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        this.mVideoEncoderThread = null;
      }
      closeEncoder();
      this.encodedBytesLen = -1;
      this.nativePointer = 0;
    }
  }

  private native boolean closeEncoder();

  private native boolean openEncoder(int encoderType, int width, int height, int picWidth, int picHeight, int codeRate, int frameRate, int rcMethod);

  private native void resetNativeParams(int frameRate, int codeRate, int iFrameInterval, boolean lowCodeRateEnhancement);

  private native void resetNativeSizes(int width, int height, int picWidth, int picHeight);

  private native void resetX264InterleaveMode(boolean interleaveMode);

  private void startEncodeThread()
  {
    Logger.info("yy-videoencoder", "startEncodeThread");
    if (this.mIsRunning)
      stopEncodeThread();
    this.mVideoEncoderThread = new EncodeThread(this);
    this.mVideoEncoderThread.start();
  }

  @Override
  public void addEncodeCallback(EncodeCallback callback)
  {
    this.mIOnVideoEncodeCallBack = callback;
  }

  @Override
  public void addEncodeChangeListener(EncodeSizeListener listener)
  {
    this.mIOnVideoEncodeChangeListener = listener;
  }

  @Override
  public void close()
  {
    stopEncodeThread();
  }

  @Override
  public void forceSendIFrame(boolean forceSendIFrame)
  {
    this.forceSendIFrame = forceSendIFrame;
  }

  @Override
  public int getCodeRate()
  {
    return this.mCodeRate;
  }

  @Override
  public byte[] getEncoderBuffer()
  {
    // May drop the oldest queued frame to free a buffer. Returns null only when the pool's list is
    // empty.
    CodecBuffer codecBuffer = this.codecBufMgr.acquireBuffer();
    if (codecBuffer == null)
      return null;
    return codecBuffer.buffer.array();
  }

  @Override
  public int getFrameRate()
  {
    return this.mFrameRate;
  }

  @Override
  public int getIFrameIVal()
  {
    return this.mIFrameInterval;
  }

  public long getVideoEncodeBytes()
  {
    return this.mVideoEncodeBytes;
  }

  boolean hasEncodingData()
  {
    return this.codecBufMgr.hasDirtyBuffer();
  }

  private void notifyReady()
  {
    synchronized (this.mReadyEvent)
    {
      this.mReadyEvent.notify();
    }
  }

  @Override
  public void notifySendDone()
  {
    notifyReady();
  }

  @Override
  public void open(int encoderType, int width, int height, int picWidth, int picHeight, int codeRate, int frameRate)
  {
    this.mEncoderType = encoderType;
    this.mWidth = width;
    this.mHeight = height;
    this.mPicWidth = picWidth;
    this.mPicHeight = picHeight;
    this.mCodeRate = codeRate;
    this.mFrameRate = frameRate;
    this.mRealFrameRate = this.mFrameRate;
    this.mRealCodeRate = this.mCodeRate;
    if (this.mIOnVideoEncodeChangeListener != null)
      this.mIOnVideoEncodeChangeListener.onSizeChanged(this.mWidth, this.mHeight);
    this.encodedBytes = ByteBuffer.allocateDirect(153600);
    // 640x480 gives 460800 bytes, equal to EncoderMaxSize. 1280x720 gives 1382400, so each buffer
    // takes that larger size instead.
    int frameSize = picWidth * picHeight * 3 / 2;
    if (frameSize > 460800)
      this.codecBufMgr.initBuffers(frameSize);
    else
      this.codecBufMgr.initBuffers(460800);
    // Runs after the pool and encodedBytes are replaced, so rejected parameters still reallocate
    // them but leave any running thread and native encoder as they were.
    if ((this.mEncoderType < 0) || (this.mEncoderType > 2) || (this.mWidth <= 0) || (this.mHeight <= 0) || (this.mPicWidth <= 0) || (this.mPicHeight <= 0) || (this.mCodeRate <= 0) || (this.mFrameRate <= 0))
    {
      Logger.error("yy-videoencoder", "VideoEncoder para error ===> mEncoderType:" + this.mEncoderType + " mWidth:" + this.mWidth + " mHeight:" + this.mHeight + " mPicWidth:" + this.mPicWidth + " mPicHeight:" + this.mPicHeight + " mCodeRate" + this.mCodeRate + " mFrameRate:" + this.mFrameRate);
      return;
    }
    // Shuts down the previous thread and native encoder before openEncoder opens a new one.
    stopEncodeThread();
    // mRCMethod is read only here, so setRcControlMethod takes effect at the next open.
    if (!openEncoder(this.mEncoderType, this.mWidth, this.mHeight, this.mPicWidth, this.mPicHeight, this.mCodeRate, this.mFrameRate, this.mRCMethod))
    {
      Logger.error("yy-videoencoder", "openEncoder fail ===> mEncoderType:" + this.mEncoderType + " mWidth:" + this.mWidth + " mHeight:" + this.mHeight + " mPicWidth:" + this.mPicWidth + " mPicHeight:" + this.mPicHeight + " mCodeRate" + this.mCodeRate + " mFrameRate:" + this.mFrameRate);
      return;
    }
    // Interleave mode follows the codec bridge's high-bitrate setting. It is set here and again in
    // resetparams.
    resetX264InterleaveMode(VideoEngine.getCodecBridge().isHighBitrate());
    startEncodeThread();
  }

  @Override
  public void recyleEncoderBuffer(byte[] data)
  {
    // Arrays not from the pool are ignored; pooled ones return to the clean front of the queue.
    CodecBuffer codecBuffer = this.codecBufMgr.getOwner(data);
    if (codecBuffer != null)
      this.codecBufMgr.putEmptyBuffer(codecBuffer);
  }

  public void reset()
  {
    this.codecBufMgr.markAllClean();
  }

  @Override
  public void resetEncodeSize(int width, int height, int picWidth, int picHeight)
  {
    // Only a real change reaches the native encoder and the listener. The pooled buffers keep the
    // size open chose, so copied frames larger than that are dropped in fillFree.
    if ((width != this.mWidth) || (height != this.mHeight) || (this.mPicWidth != picWidth) || (this.mPicHeight != picHeight))
    {
      this.mWidth = width;
      this.mHeight = height;
      this.mPicWidth = picWidth;
      this.mPicHeight = picHeight;
      resetNativeSizes(width, height, this.mPicWidth, this.mPicHeight);
      if (this.mIOnVideoEncodeChangeListener != null)
        this.mIOnVideoEncodeChangeListener.onSizeChanged(this.mWidth, this.mHeight);
    }
  }

  @Override
  public void resetparams(int frameRate, int codeRate, int iFrameInterval, boolean lowCodeRateEnhancement, int minFrameRate)
  {
    if ((frameRate < 0) || (codeRate < 0) || (iFrameInterval < 0))
    {
      Logger.error("yy-videoencoder", "resetparams input params error ===> frameRate:" + frameRate + " codeRate:" + codeRate + " iframeIval:" + iFrameInterval + " , lowCodeRateEnhancement:" + lowCodeRateEnhancement);
      return;
    }
    // The requested values stay here and are returned by the getters. The adjusted values go to
    // the mReal fields and the native encoder.
    this.mFrameRate = frameRate;
    this.mCodeRate = codeRate;
    this.mIFrameInterval = iFrameInterval;
    // Take frameRate 5, codeRate 300 and minFrameRate 15. The floor is capped to 10, codeRate
    // becomes 300*10/5 = 600, and iFrameInterval becomes 10. With frameRate 0 the code rate is
    // left unscaled, so there is no division by zero.
    int realFrameRate = minFrameRate;
    if (realFrameRate > 10)
      realFrameRate = 10;
    // below the minimum frame rate the encoder runs at the minimum, with the code rate scaled up to match
    if (frameRate < realFrameRate)
    {
      if (frameRate > 0)
        codeRate = codeRate * realFrameRate / frameRate;
      iFrameInterval = realFrameRate;
    }
    else
    {
      realFrameRate = frameRate;
    }
    this.mRealFrameRate = realFrameRate;
    this.mRealCodeRate = codeRate;
    this.mRealIFrameInterval = iFrameInterval;
    resetNativeParams(realFrameRate, codeRate, iFrameInterval, lowCodeRateEnhancement);
    resetX264InterleaveMode(VideoEngine.getCodecBridge().isHighBitrate());
  }

  @Override
  public boolean encode(byte[] frame, int length)
  {
    boolean result;
    // mIsRunning is cleared by stopEncodeThread; while it is false, frames are refused rather than
    // queued.
    if (!this.mIsRunning)
    {
      Logger.error("yy-videoencoder", "EncodeFrame fail ===> VideoEncoderThread do not running!");
      result = false;
    }
    else
    {
      fillFree(frame, length);
      notifyReady();
      result = true;
    }
    return result;
  }

  native boolean encodeFrame(ByteBuffer input, int length, ByteBuffer output);

  final native void forceIFrame();

  void fillFree(byte[] data, int length)
  {
    // Clamping keeps the limit within capacity for pooled arrays, whose length equals their
    // buffer's capacity.
    if (length > data.length)
      length = data.length;
    CodecBuffer codecBuffer = this.codecBufMgr.getOwner(data);
    if (codecBuffer != null)
    {
      // the data already lives in one of the managed buffers
      ((Buffer) codecBuffer.buffer).rewind();
      ((Buffer) codecBuffer.buffer).limit(length);
    }
    else
    {
      // acquireBuffer may drop the oldest queued frame to make room.
      codecBuffer = this.codecBufMgr.acquireBuffer();
      if (codecBuffer != null)
      {
        try
        {
          ((Buffer) codecBuffer.buffer).clear();
          codecBuffer.buffer.put(data, 0, length);
          ((Buffer) codecBuffer.buffer).flip();
        }
        catch (BufferOverflowException e)
        {
          // frame does not fit into the buffer; the buffer goes back clean and the frame is dropped
          this.codecBufMgr.putEmptyBuffer(codecBuffer);
          codecBuffer = null;
        }
      }
    }
    // Both paths queue the filled buffer at the tail, where getDirtyBuffer takes it.
    if (codecBuffer != null)
      this.codecBufMgr.putDirtyBuffer(codecBuffer);
  }

  @Override
  public void setRcControlMethod(int rcMethod)
  {
    // Accepts only RC_MethodType_CRF (1) or RC_MethodType_ABR (2). Other values are ignored,
    // leaving the default ABR or the last accepted value.
    if ((rcMethod <= 2) && (rcMethod > 0))
      this.mRCMethod = rcMethod;
  }

  /**
   * Reset to 0 by stopEncodeThread after closeEncoder.
   */
  int nativePointer = 0;
  volatile boolean mIsRunning = false;
  long mLastEncode;
  private EncodeThread mVideoEncoderThread = null;
  long mVideoEncodeBytes;
  int mWidth = 0;
  int mEncoderType = 0;
  int mHeight = 0;
  int mCodeRate = 0;
  int mFrameRate = 0;
  int mIFrameInterval = 10;
  int mRCMethod = 2;
  boolean mNeedSkipFrame = false;
  int mRealCodeRate = 0;
  int mRealFrameRate = 0;
  int mRealIFrameInterval = 10;
  /**
   * Monitor for notifyReady; encode and notifySendDone each wake one thread waiting on it.
   */
  Object mReadyEvent = new Object();
  boolean forceSendIFrame = false;
}
