/*
 * Listens for encoder frame-size changes and recomputes the owning controller's lossScale, which
 * scales the bitrate thresholds that pick frame rates.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.codec.EncodeSizeListener;

final class EncodeSizeHandler implements EncodeSizeListener {
    final VideoRateController owner;

    EncodeSizeHandler(VideoRateController owner) {
        this.owner = owner;
    }

    // Scales bitrate thresholds relative to a 320x240 (76800 pixel) frame.
    @Override
    public final void onSizeChanged(int w, int h) {
        // The factor sits halfway between 1 and the pixel ratio: 640x480 is 4 times 76800, so (4 -
        // 1) * 0.5 + 1 = 2.5.
        this.owner.lossScale = (w * h * 1f / 76800f - 1f) * 0.5f + 1f;
        Logger.info("yy-control", "onEncodeSizeChange encodeWidth " + w + ", encodeHeight " + h + ", new param " + this.owner.lossScale);
    }
}
