/*
 * Callback through which PacketSet hands a fully assembled frame, with its frame seq, to its
 * owner.
 */
package com.lorlator.mobile.video.jitter;

import com.lorlator.mobile.video.codec.VideoFrameHeader;

public interface FrameListener {
    public void onFrameAssembled(int frameSeq, VideoFrameHeader vfh);
}
