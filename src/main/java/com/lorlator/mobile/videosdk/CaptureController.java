/*
 * Opens the default camera under the owner's cameraLock, sizes its preview from owner.defaultWidth
 * and owner.defaultHeight, and feeds frames to a CameraPreviewCallback through one preallocated
 * buffer, then records the camera in owner.camera. stop detaches the callback and releases the
 * camera. Both methods return early when owner.camera already matches the requested state, so
 * repeated calls change nothing.
 */
package com.lorlator.mobile.videosdk;

import android.hardware.Camera;

import com.lorlator.mobile.util.Logger;

/**
 * Opens the camera for the local preview and hands its frames to CameraPreviewCallback; stop
 * releases it again.
 */
final class CaptureController {
  final VideoSdk owner;

  CaptureController(VideoSdk owner, byte unused) {
    this.owner = owner;
  }

  final void start() {
    owner.cameraLock.lock();
    try {
      if(owner.camera != null) {
        return;
      }
      Camera camera = Camera.open();
      if(camera == null) {
        Logger.error("yy-video", "no camera to capture from");
        return;
      }
      try {
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(owner.defaultWidth, owner.defaultHeight);
        params.setPreviewFormat(VideoSdk.deviceCodes[1]);
        camera.setParameters(params);
        // Holds width*height*3/2 bytes, e.g. 640x480 gives 460,800.
        owner.fallbackBuffer = new byte[owner.defaultWidth * owner.defaultHeight * 3 / 2];
        CameraPreviewCallback callback = new CameraPreviewCallback(owner);
        // the encoder takes the frames the callback hands it, and the callback hands the camera its buffers back
        callback.openEncoder();
        owner.bufferingEnabled = true;
        camera.setPreviewCallbackWithBuffer(callback);
        camera.addCallbackBuffer(owner.fallbackBuffer);
        camera.startPreview();
      } catch(RuntimeException e) {
        camera.release();
        throw e;
      }
      owner.camera = camera;
      owner.capturing = true;
      Logger.info("yy-video", "capture started");
    } finally {
      owner.cameraLock.unlock();
    }
  }

  final void stop() {
    owner.cameraLock.lock();
    try {
      if(owner.camera == null) {
        return;
      }
      // The callback is cleared first, so it gets no more frames while the preview stops and the
      // camera is released.
      owner.camera.setPreviewCallbackWithBuffer(null);
      owner.camera.stopPreview();
      owner.camera.release();
      owner.camera = null;
      owner.capturing = false;
      Logger.info("yy-video", "capture stopped");
    } finally {
      owner.cameraLock.unlock();
    }
  }
}
