package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.rsgen.AudioRsGenerator;
import com.lorlator.mobile.audio.rsgen.RawAudioPacket;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.fec.FecRelay;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.SharedState;

public final class VoiceEncoder {
    private int sequence = 1000;
    private int channelCount;
    private int sampleRate;

    public final void setAudioFormat(int channelCount, int sampleRate) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    public final void encodeFrame(byte[] host, int hostOffset, byte[] guest, int guestOffset, int audioFormat, int subAudioFormat, int timestamp, boolean mute, int padding, boolean fec, boolean kUsed, EncodedPacket result) {
        byte frameCount;
        boolean singleSpeaker = guest == null;
        byte sCnt = singleSpeaker ? 1 : (byte)2;
        int codecId = -1;
        if (audioFormat == 0) {
            codecId = subAudioFormat == 2 ? 23 : (subAudioFormat == 8 ? 0 : -1);
        } else if (audioFormat == 4) {
            codecId = 2;
        } else if (audioFormat == 8) {
            codecId = 97;
        } else {
            throw new IllegalStateException("unknown native codec:" + audioFormat);
        }
        this.sequence += sCnt;
        if (this.sequence < 0) {
            this.sequence = 1000;
        }
        byte flagMask = (byte)(singleSpeaker ? 255 : 1);
        if (mute) {
            frameCount = 64;
            if (!singleSpeaker) {
                flagMask = (byte)(flagMask | 64);
            }
        } else {
            frameCount = 0;
        }
        boolean kMode = SdkConfig.getInstance().isNetworkCodecEnabled();
        result.enableNetworkCodec = kMode;
        result.packet = MediaProto.toChatQualityVoiceEx(kMode, '\u0001', (char)sCnt, (short)codecId, this.sequence, (char)frameCount, host, hostOffset, (char)flagMask, guest, guestOffset, this.channelCount, this.sampleRate, timestamp, padding, kUsed, SharedState.ready.get(), false);
        if (fec) {
            if (kMode) {
                result.redundantPacket = FecRelay.buildVoiceFecPacket(sCnt, timestamp, padding, this.channelCount, (byte)1, (byte)codecId, this.sequence, (byte)frameCount, host, hostOffset, (byte)flagMask, guest, guestOffset);
            } else {
                result.redundantPacket = result.packet;
            }
        }
        if (SdkConfig.getInstance().isRedundancyEnabled() && kMode && codecId == 2) {
            result.redundancy = new RawAudioPacket();
            result.redundancy.payload = AudioRsGenerator.buildHeaderBytes(sCnt, host, hostOffset, guest, guestOffset, mute);
            result.redundancy.seq = timestamp;
            result.redundancy.flag = mute;
            result.redundancy.profile = (short)codecId;
        }
    }

    public final byte[] encodeWithCodec(int audioFormat, int subAudioFormat, byte[] input, int length, int timestamp, boolean native_mode, int padding) {
        int flag = 65535;
        int codecId = -1;
        if (audioFormat == 0) {
            codecId = subAudioFormat == 2 ? 23 : (subAudioFormat == 8 ? 0 : -1);
        } else if (audioFormat == 4) {
            codecId = 2;
            if (native_mode) {
                flag = 65534;
            }
        } else if (audioFormat == 8) {
            codecId = 97;
            if (native_mode) {
                flag = 65534;
            }
        }
        if (codecId == -1) {
            return null;
        }
        return MediaProto.toChatQualityVoice(flag, codecId, input, 0, length, this.channelCount, this.sampleRate, timestamp, padding);
    }
}
