/*
 * Static accessors that read cumulative counters from the controller's receive buffer on every
 * call, with no caching, so each result is that buffer's current total at call time.
 * VideoEngine.getController() must return a controller with a receive buffer whenever any of them
 * runs.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.engine.VideoEngine;

public final class NetStats
{
    //--------------------------------------------------------------------------
    public static long getSendBytes()
    {
        return VideoEngine.getController().getRecvBuffer().getTotalSentBytes();
    }

    public static long getRecvBytes()
    {
        return VideoEngine.getController().getRecvBuffer().getTotalRecvBytes();
    }

    public static int getCallTime()
    {
        return VideoEngine.getController().getRecvBuffer().getSentFrameCount();
    }

    public static int getConnectTime()
    {
        return VideoEngine.getController().getRecvBuffer().getTotalLostCount();
    }

    public static int getNetType()
    {
        return VideoEngine.getController().getRecvBuffer().getTotalRetransCount();
    }

    public static int getCpuUsage()
    {
        return VideoEngine.getController().getRecvBuffer().getVideoFrameCount();
    }
    
    public static long getMemUsage()
    {
        return VideoEngine.getController().getRecvBuffer().getSentByteCount();
    }
    
}
