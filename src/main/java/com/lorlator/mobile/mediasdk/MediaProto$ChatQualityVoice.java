package com.lorlator.mobile.mediasdk;

/**
 * Decoded form of a voice packet; parse returns whether the bytes were accepted.
 */
public class MediaProto$ChatQualityVoice {
    public int type;
    public int sid;
    public int seq;
    public int fec_id;
    public int stamp;
    public byte[] payload;
    public int from;
    public byte[] rawPacket;
    public native boolean parse(byte[] data);
}
