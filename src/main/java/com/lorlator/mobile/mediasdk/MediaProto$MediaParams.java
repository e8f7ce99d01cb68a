package com.lorlator.mobile.mediasdk;

/**
 * Config pairs arrive as two arrays; parse reports success as a boolean.
 */
public class MediaProto$MediaParams {
    public int[] configKeys;
    public int[] configValues;
    public int reserved1;
    public int reserved2;
    public native boolean parse(byte[] data);
}
