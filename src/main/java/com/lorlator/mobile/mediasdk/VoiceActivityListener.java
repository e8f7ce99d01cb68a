/*
 * Receives voice-state changes for a stream; silent is true when speech stops.
 */
package com.lorlator.mobile.mediasdk;

public interface VoiceActivityListener {
	void onVoiceStateChanged(int streamId, boolean silent);
}
