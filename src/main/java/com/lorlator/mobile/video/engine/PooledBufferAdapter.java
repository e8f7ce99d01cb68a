/*
 * Exposes one ByteBufferPool through the BufferPool interface, with borrow, giveBack and reset
 * passed straight to it. VideoPlayer uses it as the pool that frame payloads return to.
 */
package com.lorlator.mobile.video.engine;

import com.lorlator.mobile.video.pool.BufferPool;
import com.lorlator.mobile.video.pool.ByteBufferPool;

import java.nio.ByteBuffer;

final class PooledBufferAdapter implements BufferPool {
    final VideoPlayer owner;
    private ByteBufferPool pool;

    PooledBufferAdapter(VideoPlayer owner) {
        this.owner = owner;
        this.pool = new ByteBufferPool(56000, 10);
    }

    @Override
    public final ByteBuffer borrow() {
        return pool.borrow();
    }

    @Override
    public final boolean giveBack(ByteBuffer buffer) {
        return pool.giveBack(buffer);
    }

    @Override
    public final ByteBuffer adjust(ByteBuffer buffer) {
        return null;
    }

    @Override
    public final void reset() {
        pool.reset();
    }
}
