package com.lorlator.mobile.mediasdk;

/**
 * Decoded counterpart of toResendVoicePacket; parse returns whether fields were set.
 */
public class MediaProto$ResendVoice {
    public int uid;
    public int seq;
    public native boolean parse(byte[] data);
}
