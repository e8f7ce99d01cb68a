/*
 * Keeps the speaker set in step with voice activity: a stop removes the uid and a start adds it.
 * Either way the list is re-sent under the set's lock, and a repeated start adds no duplicate.
 */
package com.lorlator.mobile.audio.render;

import com.lorlator.mobile.mediasdk.VoiceActivityListener;

final class VadStateHandler implements VoiceActivityListener {
	final AudioPlayUnit unit;

	VadStateHandler(AudioPlayUnit u) {
		unit = u;
	}

	@Override
	public final void onVoiceStateChanged(int uid, boolean stopSpeaking) {
		if (stopSpeaking) {
			synchronized (unit.mSpeakerUids) {
				unit.mSpeakerUids.remove(uid);
				unit.sendSpeakerList();
			}
		} else {
			synchronized (unit.mSpeakerUids) {
				unit.mSpeakerUids.add(uid);
				unit.sendSpeakerList();
			}
		}
	}
}
