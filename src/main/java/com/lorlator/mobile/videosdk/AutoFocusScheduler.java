/*
 * Repeats camera autofocus every ten seconds for a VideoSdk. Each run asks the SDK to focus, using
 * a callback that only logs whether focus succeeded, and then posts itself again on the SDK's
 * handler. cancel() clears the running flag and removes any queued run, so a run already waiting
 * in the queue also ends the loop.
 */
package com.lorlator.mobile.videosdk;

import android.hardware.Camera;

import com.lorlator.mobile.util.Logger;

final class AutoFocusScheduler implements Runnable {
  final VideoSdk videoSdk;
  private boolean running;
  private FocusCallback focusCallback;

  private AutoFocusScheduler(VideoSdk videoSdk) {
    this.videoSdk = videoSdk;
    this.running = true;
    this.focusCallback = new FocusCallback((byte)0);
  }

  AutoFocusScheduler(VideoSdk videoSdk, byte unused) {
    this(videoSdk);
  }

  @Override
  public final void run() {
    if(this.running) {
      this.videoSdk.autoFocus(this.focusCallback);
      if(this.videoSdk.handler != null) {
        // With no handler (before connect or after release has nulled it), the loop stops after
        // this single focus.
        this.videoSdk.handler.postDelayed(this, 10000L);
      }

    }
  }

  public final void cancel() {
    this.running = false;
    if(this.videoSdk.handler != null) {
      this.videoSdk.handler.removeCallbacks(this);
    }

  }

  static final class FocusCallback implements Camera.AutoFocusCallback {
    FocusCallback(byte unused) {
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
      Logger.debug("yy-video", "auto focus done, success=" + success);
    }
  }
}
