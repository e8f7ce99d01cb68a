package com.lorlator.mobile.mediasdk;

/**
 * Decoded counterpart of toVoiceFecDataPacket; parse returns whether fields were set.
 */
public class MediaProto$VoiceFecData {
    public int type;
    public int seq;
    public int sid;
    public int fromUid;
    public boolean isCompact;
    public int rowCount;
    public int colCount;
    public boolean resetFlag;
    public byte[] payload;
    public native boolean parse(byte[] data);
}
