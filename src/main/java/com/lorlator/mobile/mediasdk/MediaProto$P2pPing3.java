package com.lorlator.mobile.mediasdk;

/**
 * Decoded counterpart of toP2pPing3, with hopIds and values kept as separate arrays.
 */
public class MediaProto$P2pPing3 {
    public int uid;
    public int cursid;
    public int serial;
    public long[] hopIds;
    public int[] values;
    public int measureType;
    public native boolean parse(byte[] data);
}
