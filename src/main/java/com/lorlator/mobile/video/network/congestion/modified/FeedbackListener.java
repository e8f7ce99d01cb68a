/*
 * Callback for LossIntervalTracker's per-seq loss notices and periodic feedback reports.
 */
package com.lorlator.mobile.video.network.congestion.modified;

public interface FeedbackListener {
    void onLostSeq(int seq);
    void onFeedback(int maxSeq, int p, int xRecv);
}
