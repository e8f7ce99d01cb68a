/*
 * Receives LossFeedbackEstimator's notice of each lost sequence and each loss rate, given as
 * percent times 100.
 */
package com.lorlator.mobile.video.network.congestion;

public interface FeedbackListener {
    public void onPacketLost(int seq);
    public void onFeedback(int seq, int p);
}
