package com.lorlator.mobile.connection;

/**
 * Receives link state events through the ItemCallback classes in this package.
 */
public interface ConnectStateListener {
    void onPaused();
    void onResumed();
    void onReady();
    void onFailed();
    void onClosed();
}
