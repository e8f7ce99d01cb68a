/*
 * In-memory form of a received voice packet. Each constructor copies header fields from one of
 * four MediaProto message types, and isValid checks that the payload size matches fragmentNum for
 * the codec type. The two basic types get a fixed fragmentNum of 4 and flags of 127. The two
 * extended types carry one or two payload parts, which are joined, plus their own flags, which the
 * static helpers test.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.util.Logger;

public final class VoicePacket {
    public int codecType;
    public boolean firstFragment;
    public int fragmentIndex;
    public int fragmentNum;
    public byte flags;
    public boolean isFec;
    public boolean marked;
    public byte[] payload;
    public boolean rsCoded;
    public int sender;
    public int sequence;
    public int timestamp;

    public VoicePacket(MediaProto.ChatQualityVoiceRes pkt) {
        this.sender = pkt.from;
        this.codecType = pkt.type;
        this.sequence = pkt.seq;
        // An even fec_id marks the first fragment.
        this.firstFragment = (pkt.fec_id & 1) == 0;
        this.payload = pkt.payload;
        this.timestamp = pkt.stamp;
        // 127 leaves bit 7 clear, so both static helpers return false for these packets.
        this.flags = Byte.MAX_VALUE;
        this.fragmentNum = 4;
    }

    public VoicePacket(MediaProto.ChatQualityVoice pkt) {
        this.sender = pkt.from;
        this.codecType = pkt.type;
        this.sequence = pkt.seq;
        this.firstFragment = (pkt.fec_id & 1) == 0;
        this.payload = pkt.payload;
        this.timestamp = pkt.stamp;
        this.flags = Byte.MAX_VALUE;
        this.fragmentNum = 4;
    }

    public VoicePacket(MediaProto.ChatQualityVoiceExRes pkt) {
        this.sender = pkt.from;
        this.codecType = pkt.type;
        this.sequence = pkt.seq;
        // Bit 6 (value 64) of foff1 marks the first fragment.
        this.firstFragment = (pkt.foff1 & 64) == 64;
        this.isFec = pkt.isFec;
        this.rsCoded = pkt.rs;
        this.fragmentIndex = pkt.fidx;
        this.flags = pkt.flag;
        this.fragmentNum = pkt.fnum;
        // fnum 1 keeps the payload1 array itself. fnum 2 concatenates both parts and needs bit 6
        // in foff2 too for firstFragment. Any other count throws.
        if (pkt.fnum == 1) {
            this.payload = pkt.payload1;
        } else if (pkt.fnum == 2) {
            byte[] payloadOne = pkt.payload1;
            byte[] payloadTwo = pkt.payload2;
            this.payload = new byte[(payloadOne.length + payloadTwo.length)];
            System.arraycopy(payloadOne, 0, this.payload, 0, payloadOne.length);
            System.arraycopy(payloadTwo, 0, this.payload, payloadOne.length, payloadTwo.length);
            this.firstFragment = this.firstFragment && (pkt.foff2 & 64) == 64;
        } else {
            throw new IllegalStateException("Invalid ChatQualityVoiceExRes, fnum=" + pkt.fnum);
        }
        this.timestamp = pkt.stamp;
    }

    public VoicePacket(MediaProto.ChatQualityVoiceEx pkt) {
        this.sender = pkt.from;
        this.codecType = pkt.type;
        this.sequence = pkt.seq;
        this.firstFragment = (pkt.foff1 & 64) == 64;
        // This message sets no isFec, so it stays false.
        this.rsCoded = pkt.rs;
        this.fragmentIndex = pkt.fidx;
        this.flags = pkt.flag;
        this.fragmentNum = pkt.fnum;
        if (pkt.fnum == 1) {
            this.payload = pkt.payload1;
        } else if (pkt.fnum == 2) {
            byte[] payloadOne = pkt.payload1;
            byte[] payloadTwo = pkt.payload2;
            this.payload = new byte[(payloadOne.length + payloadTwo.length)];
            System.arraycopy(payloadOne, 0, this.payload, 0, payloadOne.length);
            System.arraycopy(payloadTwo, 0, this.payload, payloadOne.length, payloadTwo.length);
            this.firstFragment = this.firstFragment && (pkt.foff2 & 64) == 64;
        } else {
            throw new IllegalStateException("Invalid ChatQualityVoiceExRes, fnum=" + pkt.fnum);
        }
        this.timestamp = pkt.stamp;
    }

    /**
     * Leaves payload null, so payload must be set before isValid is called.
     */
    public VoicePacket() {
    }

    /**
     * Valid when the payload splits into exactly fragmentNum frames: fixed 38, 20 or 15 bytes for
     * types 0, 21 and 23, and length-prefixed frames for 2 and 97; other types fail. Example: type
     * 21 with fragmentNum 4 needs 80 bytes.
     */
    public final boolean isValid() {
        boolean valid = true;
        byte[] svPayload = this.payload;
        int payloadLen = svPayload.length;
        switch (this.codecType) {
            case 0:
                if (payloadLen % 38 != 0 || payloadLen / 38 != this.fragmentNum) {
                    valid = false;
                }
                break;
            case 2:
            case 97: {
                int i = 0;
                int fragCnt = 0;
                // Stops when fewer than 2 bytes remain, or when the top six bits of the second
                // header byte are not all set; either way i falls short of payloadLen and the
                // check fails.
                while (i < payloadLen && i + 2 <= payloadLen) {
                    int b1 = svPayload[i] & 255;
                    int b2 = svPayload[i + 1] & 255;
                    if ((b2 & 252) != 252) {
                        Logger.error("yy-audio", String.format("the silk frame length is wrong, length=%02X%02X", new Object[]{Byte.valueOf(svPayload[i + 1]), Byte.valueOf(svPayload[i])}));
                        break;
                    }
                    // 2-byte frame header: low length byte, then the high length bits in the second byte
                    i += (b1 | (b2 & 3) << 8) + 2;
                    // Header bytes 0x10, 0xFD give length 16 + 256 = 272, so i moves 274 bytes.
                    fragCnt++;
                }
                if (i != payloadLen || fragCnt != this.fragmentNum) {
                    valid = false;
                }
                break;
            }
            case 21:
                if (payloadLen % 20 != 0 || payloadLen / 20 != this.fragmentNum) {
                    valid = false;
                }
                break;
            case 23:
                if (payloadLen % 15 != 0 || payloadLen / 15 != this.fragmentNum) {
                    valid = false;
                }
                break;
            default:
                valid = false;
                break;
        }
        if (!valid) {
            Logger.error("yy-audio", "invalid voice packet found seq=" + this.sequence + ", codecType=" + this.codecType);
        }
        return valid;
    }

    public static boolean hasExtendedFec(VoicePacket pkt) {
        // flags is a byte, so & 128 tests its sign bit; extended fec also needs bit 2 (value 4).
        return (pkt.flags & 128) != 0 && (pkt.flags & 4) != 0;
    }

    public static boolean hasExtendedFlags(VoicePacket pkt) {
        return (pkt.flags & 128) != 0;
    }
}
