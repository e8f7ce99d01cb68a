package com.lorlator.mobile.mediasdk;

/**
 * Same stamps and rtt as CheckRes, plus the two uplink counters.
 */
public class MediaProto$PingRes {
    public int stamps;
    public int stampc;
    public int proxy_rtt;
    public int upLinkSend;
    public int upLinkRecv;
    public native boolean parse(byte[] data);
}
