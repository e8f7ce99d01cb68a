/*
 * Recovers lost packets within one block of a two-dimensional XOR parity scheme. Data packets fill
 * a rowCount by colCount grid, and each row and each column may receive one parity payload. Each
 * arrival of a data or parity packet triggers a recovery attempt on its row or column. A line with
 * exactly one empty slot and its parity present is rebuilt by XORing that parity with the other
 * slots. The rebuilt slot is then tried in the crossing line, so one recovery can cascade, and
 * every rebuilt packet is returned to the caller in a list.
 */
package com.lorlator.mobile.mediasdk.fec;

import com.lorlator.mobile.support.NetworkUtils;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class FecBlockDecoder {
    /**
     * First halved sequence covered by this block. The grid is row-major, so slot i is row i /
     * colCount and column i % colCount.
     */
    private int baseIndex;
    private int colCount;
    private byte[][] colParity;
    private byte[][] dataBlocks;
    private int headerSize;
    private int rowCount;
    private byte[][] rowParity;
    /**
     * The int last read at offset 4 of a non-compact data packet; it is written back into rebuilt
     * non-compact packets.
     */
    private int sourceId;

    public final int getBaseIndex() {
        return this.baseIndex;
    }

    /**
     * Drops every held data and parity slot and moves the grid to a new base, so it can be reused
     * for a later run of sequences.
     */
    public final void resetBlock(int newBaseIndex) {
        this.dataBlocks = new byte[(this.rowCount * this.colCount)][];
        this.rowParity = new byte[this.rowCount][];
        this.colParity = new byte[this.colCount][];
        this.baseIndex = newBaseIndex;
    }

    public FecBlockDecoder(int rowCount, int colCount, int baseIndex) {
        this.headerSize = 4;
        this.dataBlocks = null;
        this.rowParity = null;
        this.colParity = null;
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.baseIndex = baseIndex;
        this.dataBlocks = new byte[(rowCount * colCount)][];
        this.rowParity = new byte[rowCount][];
        this.colParity = new byte[colCount][];
    }

    /**
     * Stores a data packet and returns whatever its row and column can now rebuild. For example,
     * with 2 rows, 3 columns and baseIndex 12, seq 16 lands in slot 4, which is row 1, column 1. A
     * duplicate or out-of-range seq returns an empty list and leaves every slot unchanged.
     */
    public final List addPacket(boolean isCompact, byte[] data, int seq) {
        if (!isCompact) {
            // This runs before the range check, so even a packet outside this block changes the
            // sourceId used by later recoveries.
            this.sourceId = NetworkUtils.readIntAtOffset4(data);
        }
        List rst = new ArrayList();
        int index = seq - this.baseIndex;
        if (index < 0 || index >= this.dataBlocks.length) {
            return rst;
        }
        if (this.dataBlocks[index] == null) {
            this.dataBlocks[index] = data;
            rst.addAll(recoverRow(isCompact, index / this.colCount));
            rst.addAll(recoverCol(isCompact, index % this.colCount));
        }
        return rst;
    }

    /**
     * Places parity under its row or column, using the same slot arithmetic on the halved seq, and
     * then retries recovery there. Row parity is ignored when there is only one column, and column
     * parity when there is only one row. A second parity for the same line keeps the first one,
     * but recovery is still attempted.
     */
    public final List addFecPacket(MediaProto.VoiceFecData data) {
        List rst = new ArrayList();
        int index = (data.seq / 2) - this.baseIndex;
        if (index < 0 || index >= this.dataBlocks.length) {
            return rst;
        }
        if (data.type == FecPacketType.TYPE_ROW && this.colCount > 1) {
            int rowIndex = index / this.colCount;
            if (this.rowParity[rowIndex] == null) {
                this.rowParity[rowIndex] = data.payload;
            } else {
                Logger.warn("yy-fec", String.format("[Fec Receiver] received another fec packet with sequence: %d", new Object[]{Integer.valueOf(data.seq)}));
            }
            rst.addAll(recoverRow(data.isCompact, rowIndex));
        } else if (data.type == FecPacketType.TYPE_COL && this.rowCount > 1) {
            int colIndex = index % this.colCount;
            if (this.colParity[colIndex] == null) {
                this.colParity[colIndex] = data.payload;
            } else {
                Logger.warn("yy-fec", String.format("[Fec Receiver] received another fec packet with sequence: %d", new Object[]{Integer.valueOf(data.seq)}));
            }
            rst.addAll(recoverCol(data.isCompact, colIndex));
        }
        return rst;
    }

    /**
     * Returns an empty list when parity is absent, when no slot is empty, or when a second empty
     * slot is found. Logged sequences are multiplied by 2 to return to the caller's numbering.
     */
    private List recoverRow(boolean isCompact, int index) {
        List rst = new ArrayList();
        if (this.colCount >= 2 && this.rowParity[index] != null) {
            int nullIndex = -1;
            for (int i = 0; i < this.colCount; i++) {
                if (this.dataBlocks[(this.colCount * index) + i] == null) {
                    if (nullIndex != -1) {
                        return rst;
                    }
                    nullIndex = i;
                }
            }
            if (nullIndex != -1) {
                Logger.debug("yy-fec", String.format("[Fec Receiver] ready to recover packet with sequence %d in row", new Object[]{Integer.valueOf(((this.colCount * index) + nullIndex + this.baseIndex) * 2)}));
                // Cloned so the stored parity stays intact if this row is tried again.
                byte[] recoverBuf = this.rowParity[index].clone();
                Logger.verbose("yy-fec", "recovered row PacketWithLength:" + recoverBuf.length);
                for (int i2 = 0; i2 < this.colCount; i2++) {
                    if (i2 != nullIndex) {
                        Logger.verbose("yy-fec", "seq :" + ((this.baseIndex + (this.colCount * index)) + i2) * 2 + " length: " + this.dataBlocks[(this.colCount * index) + i2].length);
                        xorInto(isCompact, recoverBuf, this.dataBlocks[(this.colCount * index) + i2]);
                    }
                }
                byte[] recoverBlock = extractPayload(isCompact, recoverBuf);
                if (recoverBlock == null) {
                    return rst;
                }
                this.dataBlocks[(this.colCount * index) + nullIndex] = recoverBlock;
                rst.add(recoverBlock);
                // nullIndex is the column of the rebuilt slot. The recursion ends because each
                // step fills one more slot.
                rst.addAll(recoverCol(isCompact, nullIndex));
            }
        }
        return rst;
    }

    /**
     * Mirrors recoverRow for a column. Here nullIndex is the row of the empty slot, and the
     * cascade goes back into that row.
     */
    private List recoverCol(boolean isCompact, int index) {
        List rst = new ArrayList();
        if (this.rowCount >= 2 && this.colParity[index] != null) {
            int nullIndex = -1;
            for (int i = 0; i < this.rowCount; i++) {
                if (this.dataBlocks[(this.colCount * i) + index] == null) {
                    if (nullIndex != -1) {
                        return rst;
                    }
                    nullIndex = i;
                }
            }
            if (nullIndex != -1) {
                Logger.debug("yy-fec", String.format("[Fec Receiver] ready to recover packet with sequence %d in col", new Object[]{Integer.valueOf(((this.colCount * nullIndex) + index + this.baseIndex) * 2)}));
                byte[] recoverBuf = this.colParity[index].clone();
                Logger.verbose("yy-fec", "recovered col PacketWithLength:" + recoverBuf.length);
                for (int i2 = 0; i2 < this.rowCount; i2++) {
                    if (i2 != nullIndex) {
                        Logger.verbose("yy-fec", "seq :" + ((this.baseIndex + (this.colCount * i2)) + index) * 2 + " length: " + this.dataBlocks[(this.colCount * i2) + index].length);
                        xorInto(isCompact, recoverBuf, this.dataBlocks[(this.colCount * i2) + index]);
                    }
                }
                byte[] recoverBlock = extractPayload(isCompact, recoverBuf);
                if (recoverBlock == null) {
                    return rst;
                }
                this.dataBlocks[(this.colCount * nullIndex) + index] = recoverBlock;
                rst.add(recoverBlock);
                rst.addAll(recoverRow(isCompact, nullIndex));
            }
        }
        return rst;
    }

    /**
     * Folds one data packet into the parity buffer in place. Compact packets are XORed byte for
     * byte over the shorter length. Non-compact packets first XOR a big-endian length
     * (packet.length minus headerSize) into bytes 0 and 1. Their first packet.length minus
     * headerSize bytes are then XORed in from byte 2, stopping at the end of the parity buffer.
     */
    private void xorInto(boolean isCompact, byte[] parity, byte[] packet) {
        if (isCompact) {
            for (int i = 0; i < packet.length && i < parity.length; i++) {
                parity[i] = (byte) (parity[i] ^ packet[i]);
            }
            return;
        }
        // non-compact parity carries the payload length in its first two bytes
        ByteBuffer len = ByteBuffer.allocate(2);
        len.order(ByteOrder.BIG_ENDIAN);
        len.putShort((short) (packet.length - headerSize));
        for (int i2 = 0; i2 < 2 && i2 < parity.length; i2++) {
            parity[i2] = (byte) (parity[i2] ^ len.array()[i2]);
        }
        for (int i3 = 0; i3 < packet.length - headerSize && i3 + 2 < parity.length; i3++) {
            parity[i3 + 2] = (byte) (parity[i3 + 2] ^ packet[i3]);
        }
    }

    /**
     * Turns a fully XORed buffer back into a packet, or returns null. The first two bytes are read
     * as a signed short, so a length with the high bit set is rejected. In compact mode, the first
     * payloadLength bytes, length field included, are returned. Non-compact example: a 30-byte
     * original stored 26, so 28 buffer bytes are needed. Bytes 2 to 27 go to rst 0 to 25, sourceId
     * overwrites rst 4 to 7 little-endian, and rst 26 to 29 stay zero.
     */
    private byte[] extractPayload(boolean isCompact, byte[] packet) {
        byte[] rst;
        if (packet.length < 2) {
            return null;
        }
        ByteBuffer len = ByteBuffer.allocate(2);
        if (!isCompact) {
            len.order(ByteOrder.BIG_ENDIAN);
        }
        len.put(packet, 0, 2);
        ((Buffer) len).position(0);
        int payloadLength = len.getShort();
        if (payloadLength < 0) {
            return null;
        }
        int packetLength = this.headerSize + payloadLength;
        // Non-compact results under 8 bytes are refused because sourceId is written at offsets 4
        // to 7.
        if (isCompact ? payloadLength > packet.length : (payloadLength + 2 > packet.length || packetLength < 8)) {
            return null;
        }
        if (isCompact) {
            rst = new byte[(packetLength - this.headerSize)];
            System.arraycopy(packet, 0, rst, 0, rst.length);
        } else {
            rst = new byte[packetLength];
            System.arraycopy(packet, 2, rst, 0, rst.length - this.headerSize);
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(this.sourceId);
            System.arraycopy(buffer.array(), 0, rst, 4, 4);
        }
        return rst;
    }
}
