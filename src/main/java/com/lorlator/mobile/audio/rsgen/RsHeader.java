/*
 * Builds and parses the little-endian header placed before each RS-coded audio payload. The header
 * is a 2-byte length word, a flags byte, and one pad byte per source packet. When the top bit of
 * flags is set, a 32-bit bitmap follows, then one short per set bit. setPads and setBitMap or
 * clearExtended must run before writeTo, which serialises through a reusable direct buffer and
 * records headSize. readFrom parses the same layout.
 */
package com.lorlator.mobile.audio.rsgen;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import com.lorlator.mobile.util.Logger;

public final class RsHeader {
    public byte codec;
    ByteBuffer de;
    private int flag;
    private byte flags;
    private short[] hs;
    public byte index;
    private int nofi;
    public int packetCount;
    public byte[] pads;
    public int extra;
    public int headSize;
    public short sequence;
    public int seq;
    public short profile;
    public int payloadLen;

    public RsHeader() {
        // The largest header is 2 + 1 + 6 + 4 + 32 * 2 = 77 bytes, which fits in 90.
        this.de = ByteBuffer.allocateDirect(90);
        this.flag = 0;
        this.nofi = 0;
        this.hs = new short[32];
        this.pads = new byte[6];
        this.de.order(ByteOrder.LITTLE_ENDIAN);
    }

    public final void setPads(int[] padLenCache, int packetCount) {
        this.packetCount = packetCount;
        for (int i = 0; i < packetCount; i++) {
            // A pad over 255 is logged, and that slot keeps its previous value.
            if (padLenCache[i] <= 255) {
                this.pads[i] = (byte) padLenCache[i];
            } else {
                Logger.error(AudioRsGenerator.TAG, "pad too big");
            }
        }
    }

    public final void setExtended() {
        this.flags = (byte) (this.flags | -128);
    }

    public final void clearExtended() {
        // Clearing the bit also discards the stored values, but flag keeps its old bitmap; writeTo
        // writes neither field while the bit is clear.
        this.flags = (byte) (this.flags & 127);
        this.nofi = 0;
        Arrays.fill(this.hs, (short) 0);
    }

    public final boolean hasExtended() {
        return (this.flags & -128) != 0;
    }

    /**
     * Packs the values at set bit positions into hs in ascending bit order; bitMap 0b101 gives
     * hs[0] = v[0], hs[1] = v[2] and nofi = 2.
     */
    public final void setBitMap(int bitMap, short[] bitMapValues) {
        this.flag = 0;
        this.nofi = 0;
        if (bitMap != 0) {
            this.flag = bitMap;
            int j = 0;
            for (int i = 0; i < 32; i++) {
                if ((this.flag & (1 << i)) != 0) {
                    int new_j = j + 1;
                    this.hs[j] = bitMapValues[i];
                    this.nofi++;
                    j = new_j;
                }
            }
        }
    }

    public final boolean writeTo(byte[] payload, int payloadLen) {
        ((Buffer) this.de).clear();
        this.de.putShort((short) 0);
        this.de.put(this.flags);
        // pads has six entries, so packetCount must be at most six.
        for (int i = 0; i < this.packetCount; i++) {
            this.de.put(this.pads[i]);
        }
        if ((this.flags & -128) != 0) {
            this.de.putInt(this.flag);
            for (int i2 = 0; i2 < this.nofi; i2++) {
                this.de.putShort(this.hs[i2]);
            }
        }
        ((Buffer) this.de).flip();
        this.headSize = this.de.limit();
        // The length excludes the 2-byte length word itself; with 2 pads headSize is 5, so a
        // 160-byte payload gives 163.
        int dataLen = (this.headSize + payloadLen) - 2;
        if (dataLen > 1023) {
            Logger.error(AudioRsGenerator.TAG, "AudioRSOverhead,headSize=" + this.headSize + ",length=" + dataLen);
            return false;
        }
        // Fills the placeholder at offset 0; since dataLen is at most 1023 it fits in the low ten
        // bits, and the OR sets the six bits above.
        this.de.putShort(0, (short) (dataLen | 64512));
        // Only the header is copied here; the caller places the payload at offset headSize.
        this.de.get(payload, 0, this.headSize);
        return true;
    }

    /**
     * Inverse of setBitMap: it scatters hs back to the set bit positions and leaves the other
     * entries of the array untouched.
     */
    final int getBitMapValues(short[] bitMapValues) {
        int j = 0;
        if (this.flag != 0) {
            for (int i = 0; i < 32; i++) {
                if ((this.flag & (1 << i)) != 0) {
                    int new_j = j + 1;
                    bitMapValues[i] = this.hs[j];
                    j = new_j;
                }
            }
        }
        return this.flag;
    }

    /**
     * Pad count is not stored in the header, so the caller passes how many pad bytes follow the
     * flags byte.
     */
    public final void readFrom(byte[] data, int payloadCount) {
        int i;
        ByteBuffer header = ByteBuffer.wrap(data);
        header.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) header).rewind();
        this.packetCount = payloadCount;
        header.getShort();
        this.flags = header.get();
        for (i = 0; i < this.packetCount; i++) {
            this.pads[i] = header.get();
        }
        if ((this.flags & -128) != 0) {
            int num;
            int i2;
            this.flag = header.getInt();
            int cacheNum = this.flag;
            int num2 = 0;
            int j = 0;
            while (j < 32) {
                // Counts set bits to learn how many shorts follow the bitmap.
                if ((cacheNum & (1 << j)) != 0) {
                    num = num2 + 1;
                } else {
                    num = num2;
                }
                j++;
                num2 = num;
            }
            for (i2 = 0; i2 < num2; i2++) {
                this.hs[i2] = header.getShort();
            }
        }
        this.headSize = header.position();
        ((Buffer) header).rewind();
        // The wrapped buffer's limit is data.length, so payloadLen is every byte after the header.
        this.payloadLen = header.limit() - this.headSize;
    }
}
