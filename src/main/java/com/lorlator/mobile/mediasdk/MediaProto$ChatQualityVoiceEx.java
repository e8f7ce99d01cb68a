package com.lorlator.mobile.mediasdk;

/**
 * parse takes isRaw alongside the bytes; the boolean result reports whether decoding succeeded.
 */
public class MediaProto$ChatQualityVoiceEx {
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
    public native boolean parse(byte[] data, boolean isRaw);
}
