/*
 * Passes the sender's buffer requests straight to the engine's shared buffer pool. adjust always
 * returns null and reset does nothing, so this adapter keeps no state of its own.
 */
package com.lorlator.mobile.video.sender;

import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.pool.BufferPool;

import java.nio.ByteBuffer;

final class SendBufferSource implements BufferPool
{

    final VideoSender owner;

    SendBufferSource(VideoSender owner)
    {
        this.owner = owner;
    }

    @Override
    public ByteBuffer borrow()
    {
        return VideoEngine.bufferPool.borrow();
    }

    @Override
    public boolean giveBack(ByteBuffer buffer)
    {
        return VideoEngine.bufferPool.giveBack(buffer);
    }

    @Override
    public ByteBuffer adjust(ByteBuffer buffer) {return null;}

    @Override
    public void reset() {}
}
