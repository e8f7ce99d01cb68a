/*
 * Holds one encoded voice frame's outputs: the main packet, the redundancy packets and a
 * network-codec flag.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.rsgen.RawAudioPacket;

public final class EncodedPacket {
    public byte[] packet;
    public RawAudioPacket redundancy;
    public byte[] redundantPacket;
    boolean enableNetworkCodec;
}
