/*
 * Holds at most one PCM tone and hands it out in fixed 640-byte frames. putPcm copies the caller's
 * bytes, replacing any tone still playing and restarting at offset zero; nextFrame reads
 * sequentially and drops the tone after its last frame. Both methods lock on the instance, so a
 * load cannot interleave with a frame read.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.util.Logger;
import java.util.Arrays;

public final class RingTonePlayer
{
  private RingToneCallback ringToneCallback;
  private byte[] pcmBuffer;
  private int readOffset;
  private byte[] frameBuffer = new byte[640];
  /**
   * Zero-length array returned whenever no tone is loaded.
   */
  private byte[] emptyBuffer = new byte[0];

  public final void putPcm(byte[] data, RingToneCallback callback)
  {
    Logger.verbose("yy-player", "RingTonePlayer, put pcm data into ringtone player");
    if (data == null)
    {
      Logger.error("yy-player", "RingTonePlayer, buffer is null..");
      return;
    }
    synchronized (this)
    {
      if (this.pcmBuffer != null)
        Logger.verbose("yy-player", "RingTonePlayer, pcm buffer not null, interrupt, and put new data in");
      this.ringToneCallback = callback;
      // The copy means the caller can reuse or change its array once putPcm returns.
      this.pcmBuffer = new byte[data.length];
      System.arraycopy(data, 0, this.pcmBuffer, 0, data.length);
      this.readOffset = 0;
    }
  }

  /**
   * Returns up to 640 bytes of tone in a shared 640-byte buffer, padded with silence, that the next call overwrites. When no tone is
   * loaded, it returns an empty array.
   */
  public final byte[] nextFrame()
  {
    byte[] frame = this.emptyBuffer;
    synchronized (this)
    {
      if (this.pcmBuffer != null)
      {
        // For a 1500-byte tone, the calls return 640 bytes, then 640, then 220 bytes followed by
        // 420 zero bytes. An empty tone yields one all-zero frame and is then dropped.
        int remaining = this.pcmBuffer.length - this.readOffset;
        int length;
        if (remaining >= 640)
          length = 640;
        else
          length = remaining;
        System.arraycopy(this.pcmBuffer, this.readOffset, this.frameBuffer, 0, length);
        Arrays.fill(this.frameBuffer, length, 640, (byte) 0);
        this.readOffset = length + this.readOffset;
        frame = this.frameBuffer;
        // Using <= means a tone that ends exactly on a frame boundary, such as one of 1280 bytes,
        // is dropped with its last full frame instead of producing an extra empty frame.
        if (remaining <= 640)
        {
          Logger.verbose("yy-player", "RingTonePlayer, last frame. frame length = " + remaining);
          if (this.ringToneCallback != null)
          {
            RingToneCallback callback = this.ringToneCallback;
          }
          this.pcmBuffer = null;
          this.readOffset = 0;
        }
      }
    }
    return frame;
  }
}
