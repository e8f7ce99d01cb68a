/*
 * Plain mutable data holder with public fields and no behaviour; FrameQueue.getFrameInfo returns
 * this type.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

public final class FrameInfo {
    public boolean complete;
    public int base;
    public int slope;
    public VideoFrameHeader frame;
    public long timeMs;
}
