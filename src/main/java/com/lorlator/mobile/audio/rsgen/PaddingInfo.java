package com.lorlator.mobile.audio.rsgen;

/**
 * Holds padding results: pad length per source packet, even padded size, total count including
 * parity, and code.
 */
final class PaddingInfo {
    final AudioRsGenerator owner;
    int packetCount;
    int packetSize;
    int[] padLenCache;
    int rsCode;

    PaddingInfo(AudioRsGenerator audioRsGenerator) {
        this.owner = audioRsGenerator;
        this.padLenCache = new int[6];
    }
}
