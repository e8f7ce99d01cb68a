package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.LevelSource;

/**
 * Voice jitter buffer of an AudioPlayer: packets are put in as they arrive and taken out at
 * the playback pace.
 */
public interface JitterBuffer {
    void setListener(IntEventListener listener);

    void setAudioSink(LevelSource sink);

    void reset();

    int put(VoicePacket packet);

    StateHolder get();

    int[] getDelayHistogram();

    int[] getDelayStats();

    int getPlayedCount();

    int getConcealCount();

    int getQueuedCount();

    int getRetransmitCount();

    int getPlayedFrames();

    int getDuplicateCount();
}
