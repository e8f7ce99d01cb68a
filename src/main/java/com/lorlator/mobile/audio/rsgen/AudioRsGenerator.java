package com.lorlator.mobile.audio.rsgen;

import android.os.Handler;
import android.os.HandlerThread;

import com.lorlator.mobile.audio.FrameProcessor;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.rs.RSManager;
import com.lorlator.mobile.rs.RsMode;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;
import com.lorlator.mobile.video.packet.UriHandler;

import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class AudioRsGenerator {
    private static final int PACK_PAYLOAD_MAX_LENGTH = 1400;
    static final int SEND_PACKET_CACHE_SIZE = 20;
    static final String TAG = "yy-audiorsgen";
    private byte[] bigbuf;
    private int cnt;
    FrameProcessor decodeSink;
    private byte[][] dst;
    Object lock;
    private int packLen;
    private int packNum;
    private int pps;
    private PacketSlot[] pushPacket;
    private byte[][] rawRSPayload;
    private RSManager rsManager;
    private HandlerThread rsThread;
    ByteBuffer[] sendCache;
    int sendCacheIndex;
    UriHandler sender;
    private int sendIndex;
    int sendIndexEnd;
    private int sendPacketCount;
    public boolean sendReady;
    Handler shandler;
    public Runnable sr;
    // allocated together with the other payload buffers, never read
    private byte[][] spareRSPayload;
    private short[][] srcExt;
    private int startIndex;
    private int[] tmp;

    public AudioRsGenerator(FrameProcessor output, UriHandler out) {
        this.lock = new Object();
        this.pushPacket = new PacketSlot[10];
        this.sendCache = new ByteBuffer[20];
        this.sendCacheIndex = 0;
        this.sendPacketCount = 0;
        this.cnt = 0;
        this.pps = 0;
        this.sendIndex = 0;
        this.sendIndexEnd = 0;
        this.sendReady = true;
        this.decodeSink = null;
        this.shandler = null;
        this.sr = new PacketSendTask(this);
        this.startIndex = 0;
        this.rawRSPayload = (byte[][]) null;
        this.tmp = null;
        this.dst = (byte[][]) null;
        this.srcExt = (short[][]) null;
        this.bigbuf = null;
        this.sendPacketCount = 0;
        this.sendCacheIndex = 0;
        int i;
        for (i = 0; i < 10; i++) {
            this.pushPacket[i] = new PacketSlot(this);
        }
        this.rawRSPayload = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{6, 1024});
        for (i = 0; i < this.rawRSPayload.length; i++) {
            this.rawRSPayload[i] = new byte[1024];
        }
        this.dst = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{4, 1024});
        for (i = 0; i < this.dst.length; i++) {
            this.dst[i] = new byte[1024];
        }
        this.tmp = new int[4];
        this.srcExt = (short[][]) Array.newInstance(Short.TYPE, new int[]{4, 32});
        for (i = 0; i < this.tmp.length; i++) {
            this.srcExt[i] = new short[32];
        }
        this.spareRSPayload = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{6, 1024});
        for (i = 0; i < this.spareRSPayload.length; i++) {
            this.spareRSPayload[i] = new byte[1024];
        }
        this.bigbuf = new byte[PACK_PAYLOAD_MAX_LENGTH];
        this.rsManager = new RSManager();
        this.rsThread = new HandlerThread("rs sender thread");
        this.rsThread.start();
        this.shandler = new Handler(this.rsThread.getLooper());
        this.decodeSink = output;
        this.sender = out;
    }

    public final void setPackInfo(int packNo, int packSize) {
        this.packNum = packNo;
        this.packLen = packSize;
    }

    public final void release() {
        if (this.rsManager != null) {
            this.rsManager.release();
        }
        if (this.rsThread != null) {
            this.rsThread.quit();
        }
    }

    public final void reset() {
        this.startIndex = 0;
        this.sendPacketCount = 0;
        this.sendReady = true;
        Logger.debug(TAG, "AudioRSGenerator:reset");
    }

    public final void addPacket(RawAudioPacket packet, RsMode mode) {
        if (this.sendPacketCount >= 10) {
            Logger.error(TAG, "RSGen:addPacket,overflow!");
            return;
        }
        this.pushPacket[(((this.startIndex + this.sendPacketCount) + 10) % 10)].packet = packet;
        this.sendPacketCount++;
        if (this.sendPacketCount == mode.mode) {
            boolean canGen = false;
            if (mode.adtType == -1) {
                this.startIndex = 0;
                this.sendPacketCount = 0;
            } else if (mode.packetCount != this.sendPacketCount) {
                Logger.error(TAG, "RSGen:gen,segment error!");
                this.startIndex = 0;
                this.sendPacketCount = 0;
            } else {
                canGen = true;
            }
            if (canGen && !canGenerateRS(mode.mode, this.startIndex, this.sendPacketCount)) {
                Logger.error(TAG, "canGenerateRS,check fail");
            } else if (canGen) {
                int[] payloadLengths = new int[mode.mode];
                RsHeader header = getPacketsPayload(mode.mode, payloadLengths);
                if (header == null) {
                    Logger.error(TAG, "procPacketsData,error");
                } else {
                    int maxLen = 0;
                    for (int i = 0; i < mode.mode; i++) {
                        if (payloadLengths[i] > maxLen) {
                            maxLen = payloadLengths[i];
                        }
                    }
                    PaddingInfo padInfo = alignAndPading(mode.mode, payloadLengths, maxLen, mode.rsType);
                    if (padInfo == null) {
                        Logger.info(TAG, "alignAndPading,error");
                    } else if (padInfo.packetSize % 2 == 0) {
                        header.codec = (byte) mode.rsType;
                        header.setPads(padInfo.padLenCache, mode.mode);
                        for (int i2 = 0; i2 < padInfo.packetCount; i2++) {
                            this.rsManager.pushEncodePacket(this.rawRSPayload[i2], padInfo.packetSize, i2, padInfo.packetCount);
                        }
                        this.rsManager.encodePacket(padInfo.rsCode, padInfo.packetCount, padInfo.packetSize / 2, this.dst);
                        int bm = padInfo.packetCount == 2 ? 2 : 8 - padInfo.packetCount;
                        this.rsManager.popBitMap(bm, this.tmp, this.srcExt);
                        int n = bm - mode.parityCount;
                        if (n <= 0) {
                            n = bm;
                        }
                        boolean packed = true;
                        for (int j = 0; j < n; j++) {
                            if (this.tmp[j] != 0) {
                                header.setExtended();
                                header.setBitMap(this.tmp[j], this.srcExt[j]);
                            } else {
                                header.clearExtended();
                            }
                            byte[] data = packRSPacket2(this.dst[j], padInfo.packetSize, header);
                            if (data == null) {
                                Logger.info(TAG, "packRSPacket2,error");
                                packed = false;
                                break;
                            }
                            int sequence = this.cnt;
                            this.cnt++;
                            if (this.cnt > 27999) {
                                this.cnt = 0;
                            }
                            header.sequence = (short) sequence;
                            header.index = (byte) j;
                            // sequence in the low 16 bits, codec from bit 16, packet index in the top byte
                            ByteBuffer bStr = ByteBuffer.wrap(MediaProto.toChatQualityVoiceEx(true, (char) 1, '\u0001', header.profile, (header.sequence & 65535) | 0 | (header.codec << 16) | (header.index << 24), '\u0000', data, header.headSize + padInfo.packetSize, '\uffff', null, 0, this.packNum, this.packLen, getTimeStamp(), header.seq, false, SharedState.ready.get(), true));
                            synchronized (this.lock) {
                                if (this.sendCacheIndex < 20) {
                                    this.sendCache[this.sendIndex] = bStr;
                                    this.sendCacheIndex++;
                                    this.sendIndex++;
                                    if (this.sendIndex >= 20) {
                                        this.sendIndex = 0;
                                    }
                                }
                            }
                        }
                        // a failed packing skips scheduling the sender
                        if (packed) {
                            this.shandler.postDelayed(this.sr, 10);
                        }
                    } else {
                        Logger.info(TAG, "push.packSize%2 != 0,error");
                    }
                }
            }
            this.startIndex = 0;
            this.sendPacketCount = 0;
            this.sendReady = true;
            return;
        }
        this.sendReady = false;
    }

    private boolean canGenerateRS(int packCount, int startIndex, int packetCount) {
        if ((packCount != 2 && packCount != 3) || startIndex != 0) {
            Logger.error(TAG, "RSGen,canGenerateRS:parameter error,packNum=" + packCount + ",startIndex=" + startIndex);
            return false;
        } else if (packCount > packetCount) {
            Logger.error(TAG, "not enough packets in buffer");
            return false;
        } else {
            int p = -1;
            for (int i = 0; i < packCount; i++) {
                if (this.pushPacket[i].packet == null) {
                    Logger.error(TAG, "RSGen,canGenerateRS: rawPacket = null,i=" + i);
                    return false;
                } else if (this.pushPacket[i].packet.profile != (short) 2) {
                    Logger.error(TAG, "RSGen,canGenerateRS: codec != AudioProfile.SILK_VOICE_HIGHER");
                    return false;
                } else {
                    int id = this.pushPacket[i].packet.seq;
                    if (i == 0) {
                        p = id;
                    } else if (id != p) {
                        Logger.error(TAG, "RSGen,canGenerateRS: seq or codec error");
                        return false;
                    }
                    p += 2;
                    if (p < 0) {
                        p = 20000;
                    }
                }
            }
            return true;
        }
    }

    private RsHeader getPacketsPayload(int packCount, int[] packetLengths) {
        if (packCount > this.sendPacketCount) {
            Logger.error(TAG, "getPacketsPayload,error");
            return null;
        }
        int i;
        RsHeader rs = new RsHeader();
        for (i = 0; i < packCount; i++) {
            PacketSlot packet = this.pushPacket[this.startIndex];
            this.startIndex++;
            if (packet.packet == null) {
                Logger.info(TAG, "getPacketsPayload,raw packet =null");
                return null;
            }
            packetLengths[i] = packet.packet.payload.length;
            System.arraycopy(packet.packet.payload, 0, this.rawRSPayload[i], 0, packet.packet.payload.length);
            this.sendPacketCount--;
            if (i == 0) {
                rs.seq = packet.packet.seq;
                rs.profile = packet.packet.profile;
            }
        }
        return rs;
    }

    private PaddingInfo alignAndPading(int packetCount, int[] packetLengths, int maxPayloadLength, int rs) {
        PaddingInfo tmp = new PaddingInfo(this);
        int rsCount = RSManager.check(packetCount, rs);
        if (rsCount == -1) {
            Logger.error(TAG, "RSGen,alignAndPading,check error");
            return null;
        }
        int paydingLen = maxPayloadLength;
        if (maxPayloadLength % 2 != 0) {
            paydingLen = maxPayloadLength + 1;
        }
        int i = 0;
        while (i < packetCount) {
            tmp.padLenCache[i] = paydingLen - packetLengths[i];
            if (tmp.padLenCache[i] > 255) {
                Logger.info(TAG, "padlength over flow");
                return null;
            }
            i++;
        }
        for (i = 0; i < packetCount; i++) {
            for (int j = 0; j < tmp.padLenCache[i]; j++) {
                this.rawRSPayload[i][packetLengths[i] + j] = (byte) -1;
            }
        }
        for (i = 0; i < rsCount; i++) {
            Arrays.fill(this.rawRSPayload[i + packetCount], 0, paydingLen, (byte) -1);
        }
        tmp.rsCode = RSManager.rsCodeJava2JniMap(rs);
        tmp.packetSize = paydingLen;
        tmp.packetCount = packetCount + rsCount;
        return tmp;
    }

    private int getTimeStamp() {
        this.pps += 2;
        if (this.pps >= 16384) {
            this.pps = 0;
        }
        return this.pps;
    }

    private byte[] packRSPacket2(byte[] payload, int payloadLength, RsHeader rsHeader) {
        if (rsHeader.writeTo(this.bigbuf, payloadLength)) {
            System.arraycopy(payload, 0, this.bigbuf, rsHeader.headSize, payloadLength);
            return this.bigbuf;
        }
        return null;
    }

    public static byte[] buildHeaderBytes(byte codec, byte[] head, int headLen, byte[] tail, int tailLen, boolean hasExt) {
        short remain = (short) 4;
        if (headLen > 0) {
            remain = (short) (headLen + 4);
        }
        if (tailLen > 0 && codec > (byte) 1) {
            remain += (short) tailLen;
        }
        byte extlen = hasExt ? (byte) 1 : (byte) 0;
        ByteBuffer buf = ByteBuffer.allocate(remain);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(remain);
        buf.put(codec);
        buf.put(extlen);
        if (headLen > 0) {
            buf.put(head, 0, headLen);
        }
        if (tailLen > 0 && codec > (byte) 1) {
            buf.put(tail, 0, tailLen);
        }
        ((Buffer) buf).rewind();
        return buf.array();
    }
}
