package com.lorlator.mobile.audio;

/**
 * Notified upon call closed
 */
public interface CloseListener {
    /**
     * Called when call closed
     */
    void onClose();
}
