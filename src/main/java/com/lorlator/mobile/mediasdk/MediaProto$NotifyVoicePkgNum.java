package com.lorlator.mobile.mediasdk;

/**
 * Filled by parse; check the boolean result before reading the counts.
 */
public class MediaProto$NotifyVoicePkgNum {
    public int uid;
    public int sendCount;
    public native boolean parse(byte[] data);
}
