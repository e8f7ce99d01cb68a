/*
 * One slot of the generator's ten-entry ring, holding a queued raw packet or null.
 */
package com.lorlator.mobile.audio.rsgen;

final class PacketSlot {
    RawAudioPacket packet;
    final AudioRsGenerator owner;

    PacketSlot(AudioRsGenerator audioRsGenerator) {
        this.owner = audioRsGenerator;
        this.packet = null;
    }
}
