/*
 * Callback that receives a frame header when a buffer discards it without handing it out.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

public interface FrameDropListener {
    public void onFrameDropped(VideoFrameHeader frame);
}
