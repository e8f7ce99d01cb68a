package com.lorlator.mobile.audio;

/**
 * Receives the levels of the speakers.
 */
public interface SpeakerChangeListener {
    /**
     * Called with the current speaker levels.
     *
     * @param speakerList the levels of the speakers
     * @param count length of list.
     */
    void onSpeakerLevels(int[] speakerList, int count);
}
