package com.lorlator.mobile.audio;

/**
 * Changes of audio status
 */
public interface StatusListener {
    /**
     * Called with a new status code.
     *
     * @param s status code
     */
    void onStatus(int s);
}
