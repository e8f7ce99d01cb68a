/*
 * Keeps the latest loss ratio reported by the stats reporter once a p2p channel is ready, and asks
 * the owning sender's p2p channel to report a break when loss gets high. The count of samples is
 * cleared by the sender each time a new channel is installed, so early readings on a fresh channel
 * are ignored.
 */
package com.lorlator.mobile.video.sender;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.stat.RatioListener;

final class LossRateListener implements RatioListener
{
    private float lossRate;
    private int lossSampleCount;

    final VideoSender owner;

    LossRateListener(VideoSender owner)
    {
        this.owner = owner;

        this.lossSampleCount = 0;
        this.lossRate = 0.0f;
    }

    public float getLossRate() {
        return lossRate;
    }

    public void resetLossSamples() {
        lossSampleCount = 0;
    }

    @Override
    public void onRatioChanged(float ratio) {
        // The post-increment means the first three samples after a reset are ignored: counts 0, 1
        // and 2 fail the test, and the fourth sample (count 3) is the first one stored.
        if (lossSampleCount++ >= 3) {
            lossRate = ratio;
            // High loss (ratio 0.05 or more) breaks an active channel only in non-modified p2p
            // mode; in modified mode the stored rate is read only by the sender's link check.
            if (VideoEngine.getController().isP2pModify() == false && ratio >= 0.05f) {
                if ((owner.p2pChannel != null) && owner.p2pActive) {
                    Logger.error("yy-p2p", "close p2p channel due to high loss rate:" + ratio);
                    Logger.error(VideoSender.TAG, "VideoSender,onLossRateUpdate,lossRate>=0.5%,break p2pChannel");
                    owner.p2pChannel.reportBreak();
                }
            }
        }
    }
}
