/*
 * One cell of JitterWindow's circular buffer: frame is a payload-less copy used for pts
 * interpolation and grouping, while pendingFrame is the original header still owed to the
 * consumer.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

final class FrameSlot {
    final JitterWindow owner;
    VideoFrameHeader frame;
    int interval;
    int baseValue; //当前解码时间
    long timeMs;
    int state; //3 initially, 2 when received, 1 when linked to a group
    boolean filled;
    VideoFrameHeader pendingFrame;

    FrameSlot(JitterWindow owner) {
        this.owner = owner;
        frame = null;
        interval = -1;
        baseValue = -1;
        timeMs = -1;
        state = 3;
        filled = false;
        pendingFrame = null;
    }

    /**
     * Reports a frame that was received but never taken by next2 to the owner's drop listener,
     * then returns the slot to empty state 3 so offer accepts a new frame here.
     */
    final void clear() {
        if (pendingFrame != null && owner.dropListener != null) {
            owner.dropListener.onFrameDropped(pendingFrame);
        }
        frame = null;
        pendingFrame = null;
        interval = -1;
        timeMs = -1;
        baseValue = -1;
        filled = false;
        state = 3;
    }
}
