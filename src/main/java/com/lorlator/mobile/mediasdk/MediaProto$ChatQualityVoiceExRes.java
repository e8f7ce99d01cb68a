package com.lorlator.mobile.mediasdk;

/**
 * Same fields as ChatQualityVoiceEx plus isFec, which starts false until set.
 */
public class MediaProto$ChatQualityVoiceExRes {
    public boolean rs;
    public int type;
    public byte flag;
    public int sid;
    public int fnum;
    public int fidx;
    public byte[] payload1;
    public byte[] payload2;
    public int from;
    public int seq;
    public int ssrc;
    public int stamp;
    public int foff1;
    public int foff2;
    public byte[] rawPacket;

    public boolean isFec = false;
    public native boolean parse(byte[] data, boolean isRaw);
}
