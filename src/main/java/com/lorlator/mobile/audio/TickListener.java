package com.lorlator.mobile.audio;

/**
 * Notified when something occurs.
 */
public interface TickListener {
    /**
     * Called to notify something occurs.
     */
    void onTick();
}
