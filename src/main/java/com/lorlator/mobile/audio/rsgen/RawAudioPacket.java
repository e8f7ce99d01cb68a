package com.lorlator.mobile.audio.rsgen;

/**
 * Plain holder for one audio frame: payload bytes, sequence number, profile and flag.
 */
public final class RawAudioPacket {
    public boolean flag;
    public byte[] payload;
    public int seq;
    public short profile;
}
