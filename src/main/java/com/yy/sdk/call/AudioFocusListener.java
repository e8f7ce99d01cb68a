/*
 * Logs each audio focus change for the voice-call focus that startMedia requests and stopMedia
 * abandons; both calls must pass this same listener instance.
 */
package com.yy.sdk.call;

import android.media.AudioManager;

import com.yy.sdk.util.Logger;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final CallController controller;

    AudioFocusListener(CallController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        Logger.error("lorlator-call", "###### audio focus changed after request:" + focusChange);
    }
}
