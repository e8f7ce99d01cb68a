package com.lorlator.mobile.connection;

/**
 * Receives MediaLink events, from open through change to failure or close.
 */
public interface SessionListener {
    void onChannelOpened(MediaLink chnl);
    void onChannelChanged(MediaLink chnl, boolean resumed);
    void onChannelFailed(MediaLink chnl);
    void onChannelClosed(MediaLink chnl);

}
