package com.lorlator.mobile.audio;

/**
 * Supplies the current loss rate.
 */
public interface LossRateSource {
    /**
     * Obtain loss rate of current chatting network
     *
     * @return current loss rate
     */
    float getLossRate();
}
