/*
 * Turns on acoustic echo cancellation in the owning MediaApi when an integer callback reports a
 * positive value; zero and negative values are ignored.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.util.Logger;

final class AecEnableListener implements IntValueListener {
    final MediaApi owner;

    AecEnableListener(MediaApi api) {
        this.owner = api;
    }

    @Override
    public final void onValue(int value) {
        if (value > 0) {
            Logger.error("yy-media", "enable AEC");
            this.owner.enableAEC(true);
        }
    }
}
