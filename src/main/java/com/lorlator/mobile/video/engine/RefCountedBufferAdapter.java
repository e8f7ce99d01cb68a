/*
 * Lets several holders share one pooled buffer. borrow starts a count of one, adjust either adds a
 * holder to a tracked buffer or copies an untracked one into a new tracked buffer, and giveBack
 * removes a holder. Counts live in a SparseArray keyed by identity hash and guarded by its own
 * monitor. Example: borrow gives 1, adjust raises it to 2, the first giveBack returns true leaving
 * 1, and the second removes the entry and returns the buffer to the pool.
 */
package com.lorlator.mobile.video.engine;

import android.util.SparseArray;

import com.lorlator.mobile.video.pool.BufferPool;
import com.lorlator.mobile.video.pool.ByteBufferPool;

import java.nio.ByteBuffer;

// Buffers are reference counted by identity; only the last release returns them to the pool.
final class RefCountedBufferAdapter implements BufferPool {
    final VideoPlayer owner;
    private SparseArray<Integer> identityCounts;
    private ByteBufferPool pool;

    RefCountedBufferAdapter(VideoPlayer owner) {
        this.owner = owner;
        identityCounts = new SparseArray<>();
        pool = new ByteBufferPool(1400, 1200);
    }

    @Override
    public final ByteBuffer borrow() {
        ByteBuffer buffer = pool.borrow();
        int identityHashCode = System.identityHashCode(buffer);
        synchronized (identityCounts) {
            identityCounts.put(identityHashCode, Integer.valueOf(1));
        }
        return buffer;
    }

    @Override
    public final boolean giveBack(ByteBuffer buffer) {
        int identityHashCode = System.identityHashCode(buffer);
        synchronized (identityCounts) {
            if (identityCounts.indexOfKey(identityHashCode) >= 0) {
                if (identityCounts.get(identityHashCode).intValue() > 1) {
                    identityCounts.put(identityHashCode, Integer.valueOf(identityCounts.get(identityHashCode).intValue() - 1));
                    return true;
                }
                identityCounts.remove(identityHashCode);
            }
        }
        // Untracked buffers and the last holder both reach here, and the pool's answer is
        // returned.
        return pool.giveBack(buffer);
    }

    @Override
    public final ByteBuffer adjust(ByteBuffer buffer) {
        int identityHashCode = System.identityHashCode(buffer);
        synchronized (identityCounts) {
            if (identityCounts.indexOfKey(identityHashCode) < 0) {
                // not tracked here: copy into a pooled buffer
                ByteBuffer copy = borrow();
                int start = buffer.position();
                // The source's remaining bytes must fit in the borrowed buffer, or put throws
                // BufferOverflowException.
                copy.put(buffer);
                // flip makes the copy readable from 0 up to the bytes written.
                copy.flip();
                // put consumed the source. Its position goes back to where the copy started.
                buffer.position(start);
                buffer = copy;
            } else {
                identityCounts.put(identityHashCode, Integer.valueOf(identityCounts.get(identityHashCode).intValue() + 1));
            }
        }
        return buffer;
    }

    @Override
    public final void reset() {
        synchronized (identityCounts) {
            identityCounts.clear();
            pool.reset();
        }
    }
}
