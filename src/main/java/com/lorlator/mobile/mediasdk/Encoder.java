package com.lorlator.mobile.mediasdk;

/**
 * Audio encoder of AudioTapeManager: codec, quality (sub-format), split mode and sample rate.
 * Each 20 ms PCM frame becomes one packet in result, PCM passed through as the native codec
 * stand-in does. Codecs other than 0 frame it as the network expects (VoicePacket.isValid): a
 * 2-byte header with the low length byte, then 0xFC plus the two high length bits. encodeData
 * returns 200 for a silent packet, 201 for a voiced one, 0 when nothing was encoded.
 */
public final class Encoder {
    public int mCodec;
    public int mFramePerPacket;
    public int mQuality;
    public int mFullPacketSize;
    public byte[] result;
    public int bufIdx;
    public int packetNum;
    public int silenceNum;
    public volatile boolean encoderReady;
    private boolean encodeSilence;

    public Encoder(int codec, int quality, boolean split, int sampleRate) {
        this.mCodec = codec;
        this.mQuality = quality;
        this.mFramePerPacket = 1;
        // 20 ms of 16-bit mono samples, plus the frame header
        this.mFullPacketSize = sampleRate / 50 * 2 + (codec != 0 ? 2 : 0);
        this.result = new byte[this.mFullPacketSize];
        this.encoderReady = true;
    }

    /**
     * While silence encoding is off, all-zero frames are not encoded.
     */
    public final void enableEncodeSilence(boolean enable) {
        this.encodeSilence = enable;
    }

    public final synchronized int encodeData(byte[] pcm, int len) {
        if (!this.encoderReady || pcm == null || len <= 0) {
            return 0;
        }
        int head = this.mCodec != 0 ? 2 : 0;
        int n = Math.min(Math.min(len, pcm.length), this.result.length - head);
        boolean silent = true;
        for (int i = 0; i < n && silent; i++) {
            silent = pcm[i] == 0;
        }
        if (silent && !this.encodeSilence) {
            return 0;
        }
        System.arraycopy(pcm, 0, this.result, head, n);
        if (head > 0) {
            this.result[0] = (byte) n;
            this.result[1] = (byte) (0xFC | ((n >> 8) & 3));
        }
        this.bufIdx = head + n;
        this.packetNum = 1;
        this.silenceNum = silent ? 1 : 0;
        return silent ? 200 : 201;
    }

    public final synchronized void release() {
        this.encoderReady = false;
        this.bufIdx = 0;
        this.packetNum = 0;
        this.silenceNum = 0;
    }
}
