/*
 * Removes a uid from the speaker set when a player reports it, and re-sends the speaker list while
 * holding the set's lock.
 */
package com.lorlator.mobile.audio.render;

import com.lorlator.mobile.mediasdk.SingleValueListener;

final class SpeakerLeaveHandler implements SingleValueListener {
	final AudioPlayUnit unit;

	SpeakerLeaveHandler(AudioPlayUnit u) {
		unit = u;
	}

	@Override
	public final void onValue(int audioUID) {
		synchronized (unit.mSpeakerUids) {
			unit.mSpeakerUids.remove(audioUID);
			unit.sendSpeakerList();
		}
	}
}
