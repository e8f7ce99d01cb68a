package com.lorlator.mobile.audio.stat.data;

/**
 * One run of the audio stats collector: elapsed time, codec words, rates, deltas and the per-link
 * text.
 */
public final class AudioStatSnapshot {
    public int elapsedMs;
    public int firstSize;
    public int firstVersion;
    public int sendRate;
    public int recvRate;
    public int sendDelta;
    public int recvDelta;
    public String statsText;
}
