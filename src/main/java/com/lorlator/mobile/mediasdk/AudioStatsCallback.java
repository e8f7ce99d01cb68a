/*
 * Receives statistics snapshots; MediaApi hands an AudioStatsUpdater to the service as its
 * implementation.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.stat.data.AudioStatSnapshot;

public interface AudioStatsCallback {
    void onAudioStats(AudioStatSnapshot audioStatSnapshot);
}
