/*
 * Delayed task that VideoSdk.addPreviewBuffer posts when the next frame is not due yet. Holding
 * cameraLock, it gives the camera a callback buffer, preferring the codec's encoder buffer and
 * falling back to fallbackBuffer, and records the time in lastFrameMs.
 */
package com.lorlator.mobile.videosdk;

import android.os.SystemClock;

import com.lorlator.mobile.video.engine.VideoEngine;

final class BufferFeedRunnable implements Runnable {
  final VideoSdk videoSdk;

  BufferFeedRunnable(VideoSdk videoSdk) {
    this.videoSdk = videoSdk;
  }

  @Override
  public final void run() {
    videoSdk.cameraLock.lock();

    try {
      if(videoSdk.camera != null) {
        byte[] buffer = null;
        if(!videoSdk.noEncoderBuffer) {
          buffer = VideoEngine.getCodec().getEncoderBuffer();
        }

        if(buffer == null) {
          buffer = videoSdk.fallbackBuffer;
        }

        videoSdk.camera.addCallbackBuffer(buffer);
        videoSdk.lastFrameMs = SystemClock.uptimeMillis();
      }
    } finally {
      videoSdk.cameraLock.unlock();
    }

  }
}
