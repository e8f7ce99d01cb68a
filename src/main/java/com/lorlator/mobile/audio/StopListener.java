package com.lorlator.mobile.audio;

/**
 * Notified of a call event.
 */
public interface StopListener {
    /**
     * Triggered when the event occurs.
     */
    void onEvent();
}
