/*
 * Fixed-capacity byte FIFO over a circular array, tracked by a read position and a byte count; the
 * write position is (readPos + count) % capacity. Writing into a full buffer drops the oldest
 * bytes, and reads take exactly the requested length or nothing. It has no locking of its own; the
 * record threads synchronize on the instance.
 */
package com.lorlator.mobile.mediasdk;

public final class RingBuffer {
    byte[] buffer = null;
    int readPos = 0;
    int count = 0;
    int capacity = 0;

    public RingBuffer(int capacity2) {
        this.capacity = capacity2;
        this.buffer = new byte[capacity2];
    }

    /**
     * Copies count2 bytes from offset into dst starting at index 0, wrapping past the end, and
     * returns the offset after them; e.g. capacity 8, offset 6, count2 2 gives 0.
     */
    private int readWrapped(byte[] dst, int offset, int count2) {
        int newOffset;
        if (offset + count2 >= this.capacity) {
            int tail = this.capacity - offset;
            System.arraycopy(this.buffer, offset, dst, 0, tail);
            System.arraycopy(this.buffer, 0, dst, tail, count2 - tail);
            newOffset = count2 - tail;
        } else {
            System.arraycopy(this.buffer, offset, dst, 0, count2);
            newOffset = offset + count2;
        }
        return newOffset;
    }

    /**
     * Returns how many old bytes were dropped, which are copied into dst. Example: capacity 8,
     * count 6, len 4 drops 2, then writes at (readPos + 4) % 8 and splits the copy if it crosses
     * the end.
     */
    public final int write(byte[] src, int len, byte[] dst) {
        int skippedBytes = 0;
        if (len > 0) {
            int lenToWrite = len;
            if (this.count + lenToWrite > this.capacity) {
                // drop the oldest bytes to make room
                int skippedBytes2 = (this.count + lenToWrite) - this.capacity;
                this.readPos = readWrapped(dst, this.readPos, skippedBytes2);
                this.count -= skippedBytes2;
                skippedBytes = skippedBytes2;
            }
            int writePos = (this.readPos + this.count) % this.capacity;
            int newOffset = writePos + lenToWrite;
            if (newOffset >= this.capacity) {
                int tail = this.capacity - writePos;
                System.arraycopy(src, 0, this.buffer, writePos, tail);
                System.arraycopy(src, tail, this.buffer, 0, (lenToWrite + writePos) - this.capacity);
            } else {
                System.arraycopy(src, 0, this.buffer, writePos, lenToWrite);
            }
            this.count += lenToWrite;
        }
        return skippedBytes;
    }

    /**
     * Returns 0 without consuming anything when fewer than len bytes are held.
     */
    public final int read(int len, byte[] dst) {
        if (len <= 0 || this.count < len) {
            return 0;
        }
        this.readPos = readWrapped(dst, this.readPos, len);
        this.count -= len;
        return len;
    }
}
