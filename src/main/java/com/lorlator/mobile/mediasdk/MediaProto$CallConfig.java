package com.lorlator.mobile.mediasdk;

/**
 * parse fills configKeys and configValues as two arrays and reports success as a boolean.
 */
public class MediaProto$CallConfig {
    public int[] configKeys;
    public int[] configValues;
    public native boolean parse(byte[] data);
}
