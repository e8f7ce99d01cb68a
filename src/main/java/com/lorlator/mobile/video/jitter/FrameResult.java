/*
 * Snapshot of one JitterWindow slot returned by nextFrame and next2; interval is the per-frame pts
 * step, and the defaults match an empty slot.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

public final class FrameResult {
    final JitterWindow owner;

    VideoFrameHeader frame;
    long time;               //MS毫秒时间戳
    int interval;            //MS毫秒间隔
    int state;
    int lastSeq;

    public FrameResult(JitterWindow owner) {
        this.owner = owner;
        this.frame = null;
        this.time = -1;
        this.interval = -1;
        this.state = 3;
        this.lastSeq = -1;
    }
}
