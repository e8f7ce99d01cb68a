package com.lorlator.mobile.mediasdk;

/**
 * Same field layout as ChatQualityVoice; ChatQualityVoiceReply extends this class.
 */
public class MediaProto$ChatQualityVoiceRes {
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
