/*
 * Listens for connection state and drives the sound ping cycle. On connect or server change while
 * the engine is muted, it marks the monitor started, clears enabled and flagSet, and posts the
 * monitor's receiver; when not muted it only sets flagSet. Disconnect stops the cycle and resets
 * the sound state, and reconnecting and reget events are ignored.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.connection.ConnectStateListener;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

final class VideoSoundListener implements ConnectStateListener {
	final VideoMonitor soundControl;

	VideoSoundListener(VideoMonitor soundcontrol) {
		soundControl = soundcontrol;
	}

	@Override
	public void onVSDisconnected() {
		Logger.debug("yy-biz", "[VideoSoundControl.java]:onVSDisconnected");
		soundControl.started = false;
		VideoMonitor.flagSet = false;
		VideoMonitor.resetSoundState();
	}

	@Override
	public void onVSReconnecting() {
	}

	@Override
	public void onVSConnected() {
		Logger.debug("yy-biz", "[VideoSoundControl.java]:onVSConnected");
		// VideoClient.stop() clears muted, so a new call starts unmuted unless it is set again.
		if (VideoEngine.muted) {
			soundControl.started = true;
			VideoMonitor.enabled = false;
			VideoMonitor.flagSet = false;
			soundControl.handler.post(soundControl.receiver);
		} else {
			VideoMonitor.flagSet = true;
		}
	}

	@Override
	public void onRequestRegetVS() {
	}

	@Override
	public void onServerChange() {
		Logger.debug("yy-biz", "[VideoSoundControl.java]:onServerChange");
		if (VideoEngine.muted) {
			soundControl.started = true;
			VideoMonitor.enabled = false;
			VideoMonitor.flagSet = false;
			soundControl.handler.post(soundControl.receiver);
		} else {
			VideoMonitor.flagSet = true;
		}
	}
}
