/*
 * Callback for the loss rate VideoStatRunner recomputes every third tick.
 */
package com.lorlator.mobile.video.stat;

public interface RatioListener {
    void onRatioChanged(float ratio);
}
