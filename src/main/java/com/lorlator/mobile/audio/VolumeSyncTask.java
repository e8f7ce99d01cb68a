/*
 * Reads the current voice-call stream volume from AudioManager and passes it to AudioParams;
 * AudioEngine posts it 500 ms after statistics start.
 */
package com.lorlator.mobile.audio;

import android.content.Context;
import android.media.AudioManager;

import com.lorlator.mobile.audio.cap.AudioParams;

final class VolumeSyncTask implements Runnable {
    final AudioEngine owner;

    VolumeSyncTask(AudioEngine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AudioManager am = (AudioManager) owner.context.getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        AudioParams instance = AudioParams.inst();
        if (null != instance) {
            instance.changeSystemVol(volume);
        }
    }
}
