/*
 * Keeps the last 25 pushed buffers keyed by timestamp, overwriting the oldest, and finds one by
 * timestamp without searching.
 */
package com.lorlator.mobile.audio.cache;

import java.nio.ByteBuffer;

public final class PacketRingBuffer {
    private int[] timestamps = new int[25];
    private ByteBuffer[] buffers = new ByteBuffer[25];
    private int writeIndex = 0;

    public final synchronized void push(int timestamp, ByteBuffer data) {
        this.timestamps[this.writeIndex] = timestamp;
        this.buffers[this.writeIndex] = data;
        this.writeIndex = (this.writeIndex + 1) % 25;
    }

    public final synchronized ByteBuffer get(int timestamp) {
        ByteBuffer value = null;
        int previousIndex = (this.writeIndex - 1 + 25) % 25;
        // the slot is derived from the distance to the newest stored timestamp
        int distance = (this.timestamps[previousIndex] - timestamp) / 2;
        // The lookup assumes consecutive pushes differ by 2. With the newest entry in slot 4
        // holding 100, get(96) gives distance 2 and slot 2. A timestamp newer than the newest, one
        // 50 or more older, or a slot holding a different timestamp all return null.
        if (distance >= 0 && distance < 25) {
            int index = (previousIndex + 25 - distance) % 25;
            if (this.timestamps[index] == timestamp) {
                value = this.buffers[index];
                return value;
            }
        }
        return value;
    }

    public final synchronized void clear() {
        this.writeIndex = 0;
        for (int i = 0; i < 25; ++i) {
            this.timestamps[i] = 0;
            this.buffers[i] = null;
        }
    }
}
