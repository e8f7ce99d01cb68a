/*
 * Declares a selectable channel that can report a timeout and be reset; TIMEOUT_MS is 10000.
 */
package com.lorlator.mobile.video.network;

import java.nio.channels.SelectableChannel;
import java.util.concurrent.TimeUnit;

public interface NetChannel
{
    public static final int TIMEOUT_MS = (int)TimeUnit.SECONDS.toMillis(10L);
    
    SelectableChannel getChannel();
    
    boolean isTimeout();
    
    void reset();
}
