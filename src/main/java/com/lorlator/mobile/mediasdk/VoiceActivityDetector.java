/*
 * Turns per-frame voice and silence reports into speaking and silent transitions with hysteresis,
 * and notifies a listener with the stream id. Thresholds are given in ms, divided by 20, and
 * compared with the summed step values.
 */
package com.lorlator.mobile.mediasdk;

import android.os.SystemClock;
import com.lorlator.mobile.util.Logger;

public final class VoiceActivityDetector {
	private VoiceActivityListener listener;
	private int muteCount;
	private int voiceCount;
	private boolean speaking;
	private int muteThreshold;
	private int voiceThreshold;
	long lastActiveTime;
	private int streamId;

	public VoiceActivityDetector(int id) {
		this.muteCount = 0;
		this.voiceCount = 0;
		this.speaking = false;
		// Until setThresholds is called, the first voiced report starts speaking, and silence in
		// practice never ends it.
		this.muteThreshold = 1073741824;
		this.voiceThreshold = 0;
		this.lastActiveTime = SystemClock.uptimeMillis();
		this.streamId = id;
	}

	public final void setListener(VoiceActivityListener vadListener) {
		this.listener = vadListener;
	}

	public final void setThresholds(int mute, int voice) {
		Logger.debug("test", "setVadConfig muteDetectInMs=" + mute + ",voiceDetectInMs=" + voice);
		// For example, 600 ms and 100 ms become 30 and 5.
		this.muteThreshold = mute / 20;
		this.voiceThreshold = voice / 20;
	}

	/**
	 * A vadOff report clears the voice run and adds step to the mute run; the listener gets
	 * silent=true when speaking stops and false when it starts. lastActiveTime is refreshed on
	 * every voiced report.
	 */
	public final void updateState(boolean vadOff, int step) {
		if (vadOff) {
			voiceCount = 0;
			muteCount += step;
			if (speaking && muteCount >= muteThreshold) {
				speaking = false;
				if (listener != null) {
					listener.onVoiceStateChanged(streamId, true);
				}
			}
		} else {
			muteCount = 0;
			voiceCount += step;
			lastActiveTime = SystemClock.uptimeMillis();
			if (!speaking && voiceCount >= voiceThreshold) {
				speaking = true;
				if (listener != null) {
					listener.onVoiceStateChanged(streamId, false);
				}
			}
		}
	}
}
