/*
 * Ties the local preview surface's lifecycle to capture: destroying the surface stops the capture
 * controller, and creating it notifies the SDK and may restart capture.
 */
package com.lorlator.mobile.videosdk;

import android.view.SurfaceHolder;
import com.lorlator.mobile.util.Logger;

final class LocalSurfaceCallback implements SurfaceHolder.Callback {

	final VideoSdk mVideoSdk;

	LocalSurfaceCallback(VideoSdk videoSdk) {
		mVideoSdk = videoSdk;
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info("sdk-video", "local surface destroyed");
		mVideoSdk.captureController.stop();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Logger.info("sdk-video", "local surface created: mIsCapturePaused="
				+ mVideoSdk.paused);
		// Runs before the capture check below, so the SDK is notified even when capture stays
		// paused or a camera is already open.
		mVideoSdk.onLocalSurfaceCreated();
		// Capture only starts when it is not paused and no camera is open yet.
		if (!mVideoSdk.paused && mVideoSdk.camera == null) {
			mVideoSdk.captureController.start();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Logger.info("sdk-video", "local surface changed");
	}
}
