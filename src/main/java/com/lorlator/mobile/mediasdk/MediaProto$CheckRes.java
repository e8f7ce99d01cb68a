package com.lorlator.mobile.mediasdk;

/**
 * Filled by parse; the boolean result says whether the fields were set.
 */
public class MediaProto$CheckRes {
    public int stamps;
    public int stampc;
    public int proxy_rtt;
    public native boolean parse(byte[] data);
}
