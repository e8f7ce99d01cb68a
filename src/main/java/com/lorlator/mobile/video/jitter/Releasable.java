/*
 * Single-method callback interface; FrameQueue.setReleaseListener accepts one.
 */
package com.lorlator.mobile.video.jitter;

public interface Releasable {
    public void release();
}
