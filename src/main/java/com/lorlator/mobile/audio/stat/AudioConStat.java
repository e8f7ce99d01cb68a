/*
 * Carries audio connection counters and writes them out as a flat list of tagged values. encode
 * emits each field as a 2-byte short tag followed by its 4-byte int, in a fixed order, and size
 * reports the byte count of that output so a caller can reserve room. Each tag number identifies
 * its field in the buffer, so a tag must stay paired with its field. toString prints the eleven
 * named counters but none of the extra ones.
 */
package com.lorlator.mobile.audio.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class AudioConStat implements Payload {
    /**
     * Fields are public and set directly by whoever builds the report; encode reads them as they
     * stand at call time.
     */
    public int sendCodeRate;
    public int recvCodeRate;

    public int pktSendTotal;
    public int pktRecvTotal;

    public int pktDataSendNoDup;
    public int pktDataSendAll;
    public int pktDataRecvNoDup;
    public int pktDataRecvAll;

    public int maxTotalRtt;
    public int minTotalRtt;
    public int avgTotalRtt;

    /**
     * The fifteen extra counters default to zero, so unset ones are still written with their tags.
     */
    public int extraStat1 = 0;
    public int extraStat2 = 0;
    public int extraStat3 = 0;
    public int extraStat4 = 0;
    public int extraStat5 = 0;
    public int extraStat6 = 0;
    public int extraStat7 = 0;
    public int extraStat8 = 0;
    public int extraStat9 = 0;
    public int extraStat10 = 0;
    public int extraStat11 = 0;
    public int extraStat12 = 0;
    public int extraStat13 = 0;
    public int extraStat14 = 0;
    public int extraStat15 = 0;

    @Override
    public final int size() {
        // 26 fields at 6 bytes each (short tag plus int) give 156; adding or removing a field in
        // encode needs a matching change of 6 here.
        return 156;
    }

    @Override
    public final ByteBuffer encode(ByteBuffer buffer) {
        // Tags are not in ascending order: the two code rates come first with tags 33 and 34, then
        // the packet counters from tag 1 upward.
        buffer.putShort((short) 33);
        buffer.putInt(this.sendCodeRate);
        buffer.putShort((short) 34);
        buffer.putInt(this.recvCodeRate);
        buffer.putShort((short) 1);
        buffer.putInt(this.pktSendTotal);
        buffer.putShort((short) 4);
        buffer.putInt(this.pktRecvTotal);
        buffer.putShort((short) 5);
        buffer.putInt(this.pktDataSendNoDup);
        buffer.putShort((short) 6);
        buffer.putInt(this.pktDataSendAll);
        buffer.putShort((short) 11);
        buffer.putInt(this.pktDataRecvNoDup);
        buffer.putShort((short) 12);
        buffer.putInt(this.pktDataRecvAll);
        // The round-trip-time block uses tags 96 to 98.
        buffer.putShort((short) 96);
        buffer.putInt(this.maxTotalRtt);
        buffer.putShort((short) 97);
        buffer.putInt(this.minTotalRtt);
        buffer.putShort((short) 98);
        buffer.putInt(this.avgTotalRtt);
        // The extra counters take consecutive tags 141 to 155, one per field.
        buffer.putShort((short) 141);
        buffer.putInt(this.extraStat1);
        buffer.putShort((short) 142);
        buffer.putInt(this.extraStat2);
        buffer.putShort((short) 143);
        buffer.putInt(this.extraStat3);
        buffer.putShort((short) 144);
        buffer.putInt(this.extraStat4);
        buffer.putShort((short) 145);
        buffer.putInt(this.extraStat5);
        buffer.putShort((short) 146);
        buffer.putInt(this.extraStat6);
        buffer.putShort((short) 147);
        buffer.putInt(this.extraStat7);
        buffer.putShort((short)148);
        buffer.putInt(this.extraStat8);
        buffer.putShort((short)149);
        buffer.putInt(this.extraStat9);
        buffer.putShort((short)150);
        buffer.putInt(this.extraStat10);
        buffer.putShort((short)151);
        buffer.putInt(this.extraStat11);
        buffer.putShort((short)152);
        buffer.putInt(this.extraStat12);
        buffer.putShort((short)153);
        buffer.putInt(this.extraStat13);
        buffer.putShort((short)154);
        buffer.putInt(this.extraStat14);
        buffer.putShort((short)155);
        buffer.putInt(this.extraStat15);
        // The same buffer is returned with its position advanced by 156 bytes, so calls can be
        // chained.
        return buffer;
    }

    @Override
    public final String toString() {
        return "[AudioConStat] sendCodeRate=" + this.sendCodeRate + ", recvCodeRate=" + this.recvCodeRate + ", pktSendTotal=" + this.pktSendTotal + ", pktDataSendNoDup=" + this.pktDataSendNoDup + ", pktDataSendAll=" + this.pktDataSendAll + ", pktRecvTotal=" + this.pktRecvTotal + ", pktDataRecvNoDup=" + this.pktDataRecvNoDup + ", pktDataRecvAll=" + this.pktDataRecvAll + ", maxTotalRtt=" + this.maxTotalRtt + ", minTotalRtt=" + this.minTotalRtt + ", avgTotalRtt=" + this.avgTotalRtt;
    }
}
