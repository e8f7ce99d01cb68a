package com.lorlator.mobile.mediasdk;

/**
 * Filled by parse; check the boolean result before reading uid or sid.
 */
public class MediaProto$LoginMediaProxyRes {
    public int uid;
    public int sid;
    public native boolean parse(byte[] data);
}
