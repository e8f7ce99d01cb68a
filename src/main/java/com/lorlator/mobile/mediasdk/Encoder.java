package com.lorlator.mobile.mediasdk;

/**
 * Audio encoder of AudioTapeManager. It packs mFramePerPacket 20 ms PCM frames into result as
 * they come (PCM passthrough, as the native codec stand-in does). encodeData returns 200 when the
 * packet is full, 201 when the frame was only added, 0 when nothing was encoded.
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

    public Encoder(int codec, int framesPerPacket, boolean split, int sampleRate) {
        this.mCodec = codec;
        this.mFramePerPacket = framesPerPacket;
        this.mQuality = sampleRate;
        // 20 ms of 16-bit mono samples per frame
        this.mFullPacketSize = sampleRate / 50 * 2 * framesPerPacket;
        this.result = new byte[this.mFullPacketSize];
        this.encoderReady = true;
    }

    /**
     * While silence encoding is off, an all-zero frame counts in silenceNum.
     */
    public final void enableEncodeSilence(boolean enable) {
        this.encodeSilence = enable;
    }

    public final synchronized int encodeData(byte[] pcm, int len) {
        if (!this.encoderReady || pcm == null || len <= 0) {
            return 0;
        }
        if (this.packetNum >= this.mFramePerPacket) {
            this.packetNum = 0;
            this.silenceNum = 0;
            this.bufIdx = 0;
        }
        int n = Math.min(Math.min(len, pcm.length), this.result.length - this.bufIdx);
        boolean silent = true;
        for (int i = 0; i < n; i++) {
            this.result[this.bufIdx + i] = pcm[i];
            silent &= pcm[i] == 0;
        }
        this.bufIdx += n;
        this.packetNum++;
        if (silent && !this.encodeSilence) {
            this.silenceNum++;
        }
        return this.packetNum >= this.mFramePerPacket ? 200 : 201;
    }

    public final synchronized void release() {
        this.encoderReady = false;
        this.bufIdx = 0;
        this.packetNum = 0;
        this.silenceNum = 0;
    }
}
