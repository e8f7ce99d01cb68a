/*
 * Carries per-call counters and writes them as short-tag and int pairs, four of them optional.
 * encode always writes twenty fixed fields, then writes each optional field only when its
 * condition holds, and writes statVersion last. size applies the same four conditions, subtracting
 * 6 bytes for each field that is skipped. The two methods must test each optional field the same
 * way, or the reported size will not match the bytes written.
 */
package com.lorlator.mobile.audio.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class MediaCallingStat implements Payload {
    public int connectorNum;
    public int playerNum;
    public int netType;
    public int processMem;
    public int processCPU;
    public int codec;
    public int linkCount;
    public int linkLossCount;

    /**
     * The two sets of six counters are written under tags 118 to 123 and 125 to 130.
     */
    public int playLossStatic1;
    public int playLossStatic2;
    public int playLossStatic3;
    public int playLossStatic4;
    public int playLossStatic5;
    public int playLossStatic5Plus;

    public int linkLossStatic1;
    public int linkLossStatic2;
    public int linkLossStatic3;
    public int linkLossStatic4;
    public int linkLossStatic5;
    public int linkLossStatic5Plus;

    /**
     * The four fields from here, except statVersion, are optional; with their defaults, echoDelay,
     * extraFlagA and extraFlagC are left out of the output.
     */
    public int echoDelay = 0;
    /**
     * Written under tag 137 on every encode.
     */
    public int statVersion = 5;
    public int extraFlagA = 0;
    public int extraFlagB = 0;
    public int extraFlagC = 0;

    /**
     * 21 fields that are always written plus the 4 optional ones, at 6 bytes each, make the
     * starting 150.
     */
    @Override
    public final int size() {
        // Each optional field takes 6 bytes (short tag + int value).
        int byteCount = 150;
        if (this.echoDelay <= 0) {
            byteCount = 150 - 6;
        }
        if (this.extraFlagA == 0) {
            byteCount -= 6;
        }
        // Unlike the others, extraFlagB is dropped only when negative, so its default of 0 is
        // still written.
        if (this.extraFlagB < 0) {
            byteCount -= 6;
        }
        if (this.extraFlagC == 0) {
            byteCount -= 6;
        }
        // With all defaults, echoDelay, extraFlagA and extraFlagC are skipped: 150 - 18 = 132.
        return byteCount;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer out) {
        out.putShort((short) 133);
        out.putInt(this.connectorNum);
        out.putShort((short) 132);
        out.putInt(this.playerNum);
        out.putShort((short) 67);
        out.putInt(this.netType);
        out.putShort((short) 62);
        out.putInt(this.processMem);
        out.putShort((short) 61);
        out.putInt(this.processCPU);
        out.putShort((short) 110);
        out.putInt(this.codec);
        out.putShort((short) 113);
        out.putInt(this.linkCount);
        out.putShort((short) 114);
        out.putInt(this.linkLossCount);
        out.putShort((short) 118);
        out.putInt(this.playLossStatic1);
        out.putShort((short) 119);
        out.putInt(this.playLossStatic2);
        out.putShort((short) 120);
        out.putInt(this.playLossStatic3);
        out.putShort((short) 121);
        out.putInt(this.playLossStatic4);
        out.putShort((short) 122);
        out.putInt(this.playLossStatic5);
        out.putShort((short) 123);
        out.putInt(this.playLossStatic5Plus);
        out.putShort((short) 125);
        out.putInt(this.linkLossStatic1);
        out.putShort((short) 126);
        out.putInt(this.linkLossStatic2);
        out.putShort((short) 127);
        out.putInt(this.linkLossStatic3);
        out.putShort((short) 128);
        out.putInt(this.linkLossStatic4);
        out.putShort((short) 129);
        out.putInt(this.linkLossStatic5);
        out.putShort((short) 130);
        out.putInt(this.linkLossStatic5Plus);

        // Each condition here mirrors the matching test in size.
        if (this.echoDelay > 0) {
            out.putShort((short) 134);
            out.putInt(this.echoDelay);
        }
        if (this.extraFlagA != 0) {
            out.putShort((short) 156);
            out.putInt(this.extraFlagA);
        }
        if (this.extraFlagB >= 0) {
            out.putShort((short) 157);
            out.putInt(this.extraFlagB);
        }
        if (this.extraFlagC != 0) {
            out.putShort((short) 158);
            out.putInt(this.extraFlagC);
        }
        // statVersion comes after the optional fields, not inside the fixed block.
        out.putShort((short) 137);
        out.putInt(this.statVersion);
        return out;
    }

    @Override
    public final String toString() {
        // Stops at echoDelay, omitting the three extra flags and statVersion.
        return "[MediaCallingStat] connectorNum=" + this.connectorNum + ", playerNum=" + this.playerNum + ", netType=" + this.netType + ", processMem=" + this.processMem + ", processCPU=" + this.processCPU + ", codec=" + this.codec + ", linkCount=" + this.linkCount + ", linkLossCount=" + this.linkLossCount + ", playLossStatic1=" + this.playLossStatic1 + ", playLossStatic2=" + this.playLossStatic2 + ", playLossStatic3=" + this.playLossStatic3 + ", playLossStatic4=" + this.playLossStatic4 + ", playLossStatic5=" + this.playLossStatic5 + ", playLossStatic5+=" + this.playLossStatic5Plus + ", linkLossStatic1=" + this.linkLossStatic1 + ", linkLossStatic2=" + this.linkLossStatic2 + ", linkLossStatic3=" + this.linkLossStatic3 + ", linkLossStatic4=" + this.linkLossStatic4 + ", linkLossStatic5=" + this.linkLossStatic5 + ", linkLossStatic5+=" + this.linkLossStatic5Plus + ", echoDelay=" + this.echoDelay;
    }
}
