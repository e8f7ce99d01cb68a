/*
 * Drains the generator's 20-entry send ring one packet per run, under the generator's lock.
 * sendIndexEnd is the read position and sendCacheIndex the number of pending entries. Each packet
 * goes to the sender in loopback mode, and otherwise to the decode sink. The task reposts itself
 * on the generator's handler every 10 ms until the ring is empty.
 */
package com.lorlator.mobile.audio.rsgen;

import com.lorlator.mobile.support.SdkConfig;

import java.nio.ByteBuffer;

final class PacketSendTask implements Runnable {
    final AudioRsGenerator generator;

    PacketSendTask(AudioRsGenerator audioRsGenerator) {
        this.generator = audioRsGenerator;
    }

    @Override
    public final void run() {
        synchronized (this.generator.lock) {
            if (this.generator.sendCacheIndex > 0) {
                ByteBuffer packetData = this.generator.sendCache[this.generator.sendIndexEnd];
                if (SdkConfig.getInstance().isLoopback()) {
                    // Loopback dispatch also holds the sender's monitor, nested inside the
                    // generator lock.
                    synchronized (this.generator.sender) {
                        this.generator.sender.dispatch(71426, packetData);
                    }
                } else if (!(this.generator.decodeSink == null || packetData == null)) {
                    this.generator.decodeSink.decode(packetData);
                }
                AudioRsGenerator audioRsGenerator = this.generator;
                audioRsGenerator.sendCacheIndex--;
                audioRsGenerator = this.generator;
                audioRsGenerator.sendIndexEnd++;
                // Wraps the read position back to 0 after slot 19.
                if (this.generator.sendIndexEnd >= AudioRsGenerator.SEND_PACKET_CACHE_SIZE) {
                    this.generator.sendIndexEnd = 0;
                }
            }
            // Stops rescheduling once the ring is empty.
            if (this.generator.sendCacheIndex > 0) {
                this.generator.shandler.postDelayed(this, 10);
            }
        }
    }
}
