package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.engine.VideoEngine;

/**
 * Static pass-throughs to the controller's packet sink. Each call looks the controller up again,
 * so values come from whichever sink is current at call time.
 */
public final class NetStats
{
    //--------------------------------------------------------------------------
    public static long getSendBytes()
    {
        return VideoEngine.getController().getPacketSink().getSendBytes();
    }

    public static long getRecvBytes()
    {
        return VideoEngine.getController().getPacketSink().getRecvBytes();
    }

    public static int getCallTime()
    {
        return VideoEngine.getController().getPacketSink().getCallTime();
    }

    public static int getConnectTime()
    {
        return VideoEngine.getController().getPacketSink().getConnectTime();
    }

    public static int getNetType()
    {
        return VideoEngine.getController().getPacketSink().getNetType();
    }

    public static int getCpuUsage()
    {
        return VideoEngine.getController().getPacketSink().getCpuUsage();
    }
    
    public static long getMemUsage()
    {
        return VideoEngine.getController().getPacketSink().getMemUsage();
    }
    
}
