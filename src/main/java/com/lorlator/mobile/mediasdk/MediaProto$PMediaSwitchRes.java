package com.lorlator.mobile.mediasdk;

/**
 * Decoded counterpart of toMediaSwitch, with user ids and modes as separate arrays.
 */
public class MediaProto$PMediaSwitchRes {
    public int from;
    public int allmode;
    public int[] uIds;
    public int[] usersmode;
    public native boolean parse(byte[] data);
}
