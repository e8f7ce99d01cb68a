/*
 * Holds connection counters that other code fills in, and serializes them as tag/value records,
 * each a short tag followed by an int value. toString renders the same fields as multi-line debug
 * text. size must stay equal to the bytes encode writes, because StatPacket adds it into its own
 * size.
 */
package com.lorlator.mobile.video.stat;

import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

public final class VideoConStat implements Payload {
    public int avgRto;
    /**
     * Five counters, encoded under tags 44 to 48 and printed as continueLoss0 to continueLoss4.
     */
    public int[] continueLoss = new int[5];
    public int avgSendWaitTime;
    public int avgSendQueueLen;
    public int captureRate;
    public int configFrameRate;
    public int configVideoCodeRate;
    public int frameRate;
    public int maxRto;
    public int maxSendQueueLen;
    public int maxSendWaitTime;
    public int minRto;
    public int pktDataRecvAll;
    public int pktDataRecvLinkLost;
    public int pktDataRecvLost;
    public int pktDataRecvNoDup;
    public int pktDataRecvPlayed;
    public int pktDataRecvRestored;
    public int pktDataSendAll;
    public int pktDataSendFec;
    public int pktDataSendNoAck;
    public int pktDataSendNoDup;
    public int pktRecvTotal;
    public int pktSendTotal;
    public int recvCodeRate;
    public int recvFecCodeRate;
    public int sendCodeRate;
    public int sendFecCodeRate;

    @Override
    public final int size() {
        // 32 records of 6 bytes each: 22 single fields, 5 continueLoss entries and 5 configuration
        // and rate fields. Adding or removing a record in encode changes this number.
        return 192;
    }

    /**
     * Prints every field, one group per line, with the configuration fields before the
     * continueLoss values and those values last.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[VideoConStat] sendCodeRate=" + this.sendCodeRate + ", recvCodeRate=" + this.recvCodeRate);
        sb.append("\n");
        sb.append("pktSendTotal=" + this.pktSendTotal + ", pktDataSendNoDup=" + this.pktDataSendNoDup + ", pktDataSendAll=" + this.pktDataSendAll + ", pktDataSendNoAck=" + this.pktDataSendNoAck);
        sb.append("\n");
        sb.append("avgSendQueueLen=" + this.avgSendQueueLen + ", maxSendQueueLen=" + this.maxSendQueueLen + ", avgSendWaitTime=" + this.avgSendWaitTime + ", maxSendWaitTime=" + this.maxSendWaitTime);
        sb.append("\n");
        sb.append("maxRto=" + this.maxRto + ", minRto=" + this.minRto + ", avgRto=" + this.avgRto);
        sb.append("\n");
        sb.append("pktRecvTotal=" + this.pktRecvTotal + ", pktDataRecvNoDup=" + this.pktDataRecvNoDup + ", pktDataRecvAll=" + this.pktDataRecvAll);
        sb.append("\n");
        sb.append("pktDataRecvLost=" + this.pktDataRecvLost + ", pktDataRecvPlayed=" + this.pktDataRecvPlayed);
        sb.append("\n");
        sb.append("pktDataSendFec=" + this.pktDataSendFec + ", sendFecCodeRate=" + this.sendFecCodeRate);
        sb.append("\n");
        sb.append("pktDataRecvRestored=" + this.pktDataRecvRestored + ", pktDataRecvLinkLost=" + this.pktDataRecvLinkLost);
        sb.append("\n");
        sb.append("configFrameRate=" + this.configFrameRate + ",captureRate=" + this.captureRate + ",frameRate=" + this.frameRate + ",configVideoCodeRate=" + this.configVideoCodeRate + ",recvFecCodeRate=" + this.recvFecCodeRate);
        sb.append("\n");
        // The final line is comma-separated and has no trailing newline.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("continueLoss" + i + "=" + this.continueLoss[i]);
        }
        return sb.toString();
    }

    /**
     * Writes at the buffer's current position in the buffer's own byte order. The buffer needs 192
     * bytes remaining, or ByteBuffer throws BufferOverflowException partway through the records.
     */
    @Override
    public final ByteBuffer encode(ByteBuffer buffer) {
        // Tags are neither sequential nor in field order; each int value directly follows the
        // short tag that names it.
        buffer.putShort((short) 33);
        buffer.putInt(this.sendCodeRate);
        buffer.putShort((short) 34);
        buffer.putInt(this.recvCodeRate);
        buffer.putShort((short) 1);
        buffer.putInt(this.pktSendTotal);
        buffer.putShort((short) 5);
        buffer.putInt(this.pktDataSendNoDup);
        buffer.putShort((short) 6);
        buffer.putInt(this.pktDataSendAll);
        buffer.putShort((short) 25);
        buffer.putInt(this.pktDataSendNoAck);
        buffer.putShort((short) 26);
        buffer.putInt(this.avgSendQueueLen);
        buffer.putShort((short) 27);
        buffer.putInt(this.maxSendQueueLen);
        buffer.putShort((short) 28);
        buffer.putInt(this.avgSendWaitTime);
        buffer.putShort((short) 29);
        buffer.putInt(this.maxSendWaitTime);
        buffer.putShort((short) 30);
        buffer.putInt(this.maxRto);
        buffer.putShort((short) 31);
        buffer.putInt(this.minRto);
        buffer.putShort((short) 32);
        buffer.putInt(this.avgRto);
        // The receive counters follow the send and RTO groups, under tags 4, 11, 12, 38 and 39.
        buffer.putShort((short) 4);
        buffer.putInt(this.pktRecvTotal);
        buffer.putShort((short) 11);
        buffer.putInt(this.pktDataRecvNoDup);
        buffer.putShort((short) 12);
        buffer.putInt(this.pktDataRecvAll);
        buffer.putShort((short) 38);
        buffer.putInt(this.pktDataRecvLost);
        buffer.putShort((short) 39);
        buffer.putInt(this.pktDataRecvPlayed);
        buffer.putShort((short) 68);
        buffer.putInt(this.pktDataSendFec);
        buffer.putShort((short) 71);
        buffer.putInt(this.sendFecCodeRate);
        buffer.putShort((short) 69);
        buffer.putInt(this.pktDataRecvRestored);
        buffer.putShort((short) 70);
        buffer.putInt(this.pktDataRecvLinkLost);
        // i runs from 0 to 4, giving tags 44, 45, 46, 47 and 48.
        for (short i = (short) 0; i < 5; i = (short) (i + 1)) {
            buffer.putShort((short) (i + 44));
            buffer.putInt(this.continueLoss[i]);
        }
        // The last five tags go out as 90, 91, 93, 92 and 89, in that order.
        buffer.putShort((short) 90);
        buffer.putInt(this.configVideoCodeRate);
        buffer.putShort((short) 91);
        buffer.putInt(this.configFrameRate);
        buffer.putShort((short) 93);
        buffer.putInt(this.recvFecCodeRate);
        buffer.putShort((short) 92);
        buffer.putInt(this.captureRate);
        buffer.putShort((short) 89);
        buffer.putInt(this.frameRate);
        return buffer;
    }
}
