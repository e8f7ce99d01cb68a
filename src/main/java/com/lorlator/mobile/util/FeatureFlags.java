/*
 * Holds eight audio and video flags, which load reads from the SdkData store and save writes back
 * to it, each under a fixed string key. It also holds statusReady, which is never stored.
 * Registered listeners run in registration order only when notifyListeners is called; setting a
 * field or calling load notifies no one.
 */
package com.lorlator.mobile.util;

import com.lorlator.mobile.audio.SdkData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class FeatureFlags {
	private static final byte[] TRUE_BYTES = { (byte) 1 };
	private static final byte[] FALSE_BYTES = { (byte) 0 };

	public boolean audioStereo = false;
	public boolean audioVoiceComm = false;
	public boolean audioModeInCall = false;
	public boolean audioVoiceCall = false;
	public boolean videoUseNv21 = false;
	public boolean video10sFocus = false;
	public boolean videoUseAutoFlesh = false;
	public boolean videoUseYv12 = false;
	public boolean statusReady = false;
	/**
	 * Because this is a plain ArrayList, a listener added twice is called twice, and
	 * removeListener drops only the first match.
	 */
	private List listeners = new ArrayList();

	public final void load() {
		this.audioStereo = parseFlag(SdkData.getInstance().get("audio_stereo"));
		this.audioVoiceComm = parseFlag(SdkData.getInstance().get("audio_voice_comm"));
		this.audioModeInCall = parseFlag(SdkData.getInstance().get("audio_mode_incall"));
		this.audioVoiceCall = parseFlag(SdkData.getInstance().get("audio_voice_call"));
		this.videoUseNv21 = parseFlag(SdkData.getInstance().get("video_use_nv21"));
		this.video10sFocus = parseFlag(SdkData.getInstance().get("video_10s_focus"));
		this.videoUseAutoFlesh = parseFlag(SdkData.getInstance().get("video_use_auto_flesh"));
		this.videoUseYv12 = parseFlag(SdkData.getInstance().get("video_use_yv12"));
	}

	public final void save() {
		SdkData.getInstance().put("audio_stereo", toFlagBytes(this.audioStereo));
		SdkData.getInstance().put("audio_voice_comm", toFlagBytes(this.audioVoiceComm));
		SdkData.getInstance().put("audio_mode_incall", toFlagBytes(this.audioModeInCall));
		SdkData.getInstance().put("audio_voice_call", toFlagBytes(this.audioVoiceCall));
		SdkData.getInstance().put("video_use_nv21", toFlagBytes(this.videoUseNv21));
		SdkData.getInstance().put("video_10s_focus", toFlagBytes(this.video10sFocus));
		SdkData.getInstance().put("video_use_auto_flesh", toFlagBytes(this.videoUseAutoFlesh));
		SdkData.getInstance().put("video_use_yv12", toFlagBytes(this.videoUseYv12));
	}

	public final void addListener(ChangeListener l) {
		this.listeners.add(l);
	}

	public final void removeListener(ChangeListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Listeners run on the caller's thread. A listener that adds or removes a listener during this
	 * loop makes the iterator throw ConcurrentModificationException.
	 */
	public final void notifyListeners() {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			((ChangeListener) iterator.next()).onChanged();
		}
	}

	/**
	 * Only a value exactly equal to {1} reads as true. A missing key (null), an empty array or any
	 * other bytes read as false.
	 */
	private static boolean parseFlag(byte[] blob) {
		return blob == null ? false : Arrays.equals(TRUE_BYTES, blob);
	}

	private static byte[] toFlagBytes(boolean value) {
		return value ? TRUE_BYTES : FALSE_BYTES;
	}
}
