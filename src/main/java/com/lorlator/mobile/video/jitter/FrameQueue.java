/*
 * Contract for the frame sink that VideoJitterBuffer feeds: offerFrame receives each finished
 * frame, and flush runs when the buffer's sequence window resets.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

public interface FrameQueue {
    public void setReleaseListener(Releasable releaseListener);

    public boolean offerFrame(VideoFrameHeader vfh);

    public void flush();

    public int getPlayableCount();

    public FrameInfo getFrameInfo();

    public int getMinSeq();

    public int getMaxSeq();

    public int getWindowSize();

    public void setDropListener(FrameDropListener dropListener);

    public int getDroppedCount();
}
