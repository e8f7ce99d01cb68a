/*
 * Returns the payload of every frame it receives to the owner's video buffer pool, whether the
 * jitter queue dropped the frame or PlayThread has finished with it.
 */
package com.lorlator.mobile.video.engine;

import com.lorlator.mobile.video.codec.VideoFrameHeader;
import com.lorlator.mobile.video.jitter.FrameDropListener;

final class FrameListener implements FrameDropListener {
    final VideoPlayer owner;

    FrameListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onFrameDropped(VideoFrameHeader header) {
        owner.videoBufferPool.giveBack(header.payload);
    }
}
