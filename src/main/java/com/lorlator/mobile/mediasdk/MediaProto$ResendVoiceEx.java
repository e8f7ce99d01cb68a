package com.lorlator.mobile.mediasdk;

/**
 * Decoded counterpart of toResendVoiceExPacket; parse returns whether fields were set.
 */
public class MediaProto$ResendVoiceEx {
    public int uid;
    public int from;
    public int seq;
    public int num;
    public native boolean parse(byte[] data);
}
