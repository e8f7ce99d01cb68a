/*
 * Contract for a pool that lends out ByteBuffers, takes them back, adjusts one and resets.
 */
package com.lorlator.mobile.video.pool;

import java.nio.ByteBuffer;

public interface BufferPool {
    public ByteBuffer borrow();
    public boolean giveBack(ByteBuffer buf);
    public ByteBuffer adjust(ByteBuffer buf);
    public void reset();
}
