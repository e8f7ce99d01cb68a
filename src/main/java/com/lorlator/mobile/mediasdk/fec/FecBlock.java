/*
 * Builds XOR parity packets over a rows-by-cols grid of voice packets covering rows*cols
 * consecutive values of seq/2 from seqBase. addPacket files each packet into its slot, then checks
 * whether that packet's row and column are now full; each full line is XORed into one parity
 * payload wrapped in a VoiceFecData. A line fills only when its last missing slot arrives, and
 * repeats are dropped, so each row and column yields parity at most once until reset empties the
 * grid.
 */
package com.lorlator.mobile.mediasdk.fec;

import com.lorlator.mobile.mediasdk.MediaProto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class FecBlock {
    private int cols;
    private byte[][] blocks;
    private int rows;
    /**
     * Value of seq/2 held by slot 0; slot i, laid out row-major as row*cols + col, holds the
     * packet whose seq/2 is seqBase + i.
     */
    private int seqBase;

    public final int getSeqBase() {
        return this.seqBase;
    }

    public FecBlock(int rows, int cols, int seqBase) {
        this.rows = rows;
        this.cols = cols;
        this.seqBase = seqBase;
        this.blocks = new byte[(this.rows * cols)][];
    }

    /**
     * Drops every stored packet by allocating a fresh grid of the same shape, so the block can
     * serve a new sequence range.
     */
    public final void reset(int seqBase) {
        this.seqBase = seqBase;
        this.blocks = new byte[(this.rows * this.cols)][];
    }

    /**
     * Stores the packet in the block matrix and returns the row and column
     * parity packets that became complete with it.
     */
    public final List addPacket(boolean isCompact, byte[] data, int uid, int seq) {
        List list = new ArrayList();
        // Sequence numbers advance in steps of two, hence seq/2. The caller must pick a block
        // whose range holds the packet: a pos outside 0..rows*cols-1 throws
        // ArrayIndexOutOfBoundsException.
        int pos = (seq / 2) - this.seqBase;
        // A packet already stored is ignored and yields no parity, which keeps a line's parity
        // from being emitted twice.
        if (this.blocks[pos] != null) {
            return list;
        }
        this.blocks[pos] = data;
        if (this.cols > 1) {
            int count = 0;
            int maxLen = 0;
            int rowId = pos / this.cols;
            // The scan stops at the first empty slot, so count reaches cols only when the whole
            // row is present; maxLen tracks the longest packet seen.
            while (count < this.cols && this.blocks[(this.cols * rowId) + count] != null) {
                int maxLen2;
                byte[] block = this.blocks[(this.cols * rowId) + count];
                if (maxLen < block.length) {
                    maxLen2 = block.length;
                } else {
                    maxLen2 = maxLen;
                }
                count++;
                maxLen = maxLen2;
            }
            if (count == this.cols) {
                byte[] parityCode;
                // Example, non-compact: packets of 3 and 5 bytes give a 7-byte parity whose first
                // two bytes are 0x00 and 0x06 (3 XOR 5), followed by the XORed data.
                if (isCompact) {
                    parityCode = new byte[maxLen];
                } else {
                    parityCode = new byte[(maxLen + 2)];
                }
                for (int j = 0; j < this.cols; j++) {
                    int k;
                    int n;
                    byte[] block2 = this.blocks[(this.cols * rowId) + j];
                    if (!isCompact) {
                        // the non-compact form XORs a 2-byte length prefix in front of the data
                        byte[] tmpLen = encodeLength(block2.length);
                        // After the two length bytes k is 2, so packet data is XORed from offset
                        // 2; in compact form it starts at 0.
                        int i = 0 + 1;
                        parityCode[0] = (byte) (parityCode[0] ^ tmpLen[0]);
                        k = i + 1;
                        parityCode[i] = (byte) (tmpLen[1] ^ parityCode[i]);
                    } else {
                        k = 0;
                    }
                    int n2 = k;
                    // Bytes past a shorter packet's end are left as they are, as if that packet
                    // were padded with zeros to maxLen.
                    for (n = 0; n < block2.length; n++) {
                        parityCode[n2 + n] = (byte) (parityCode[n2 + n] ^ block2[n]);
                    }
                }
                MediaProto.VoiceFecData pack = createPacket();
                pack.payload = parityCode;
                // Row parity takes the seq of the row's last packet. Example: rows 2, cols 3,
                // seqBase 6, rowId 1 gives (3 + 6 + 3 - 1) * 2 = 22, the seq of slot 5.
                pack.seq = ((((this.cols * rowId) + this.seqBase) + this.cols) - 1) * 2;
                pack.fromUid = uid;
                pack.type = FecPacketType.TYPE_ROW;
                pack.isCompact = isCompact;
                list.add(pack);
            }
        }
        if (this.rows > 1) {
            int maxLen3 = 0;
            int count2 = 0;
            int colId = pos % this.cols;
            while (count2 < this.rows && this.blocks[(this.cols * count2) + colId] != null) {
                int maxLen4;
                byte[] block3 = this.blocks[(this.cols * count2) + colId];
                if (maxLen3 < block3.length) {
                    maxLen4 = block3.length;
                } else {
                    maxLen4 = maxLen3;
                }
                count2++;
                maxLen3 = maxLen4;
            }
            if (count2 == this.rows) {
                byte[] parityCode2;
                if (isCompact) {
                    parityCode2 = new byte[maxLen3];
                } else {
                    parityCode2 = new byte[(maxLen3 + 2)];
                }
                for (int j2 = 0; j2 < this.rows; j2++) {
                    int k2;
                    int n3;
                    byte[] block4 = this.blocks[(this.cols * j2) + colId];
                    if (!isCompact) {
                        byte[] tmpLen2 = encodeLength(block4.length);
                        int i2 = 0 + 1;
                        parityCode2[0] = (byte) (parityCode2[0] ^ tmpLen2[0]);
                        k2 = i2 + 1;
                        parityCode2[i2] = (byte) (tmpLen2[1] ^ parityCode2[i2]);
                    } else {
                        k2 = 0;
                    }
                    int n4 = k2;
                    for (n3 = 0; n3 < block4.length; n3++) {
                        parityCode2[n4 + n3] = (byte) (parityCode2[n4 + n3] ^ block4[n3]);
                    }
                }
                MediaProto.VoiceFecData pack2 = createPacket();
                pack2.payload = parityCode2;
                // Column parity takes the seq of the column's bottom packet. Example: rows 2, cols
                // 3, seqBase 6, colId 1 gives (3 + 1 + 6) * 2 = 20, the seq of slot 4.
                pack2.seq = ((((this.rows - 1) * this.cols) + colId) + this.seqBase) * 2;
                pack2.fromUid = uid;
                pack2.type = FecPacketType.TYPE_COL;
                pack2.isCompact = isCompact;
                list.add(pack2);
            }
        }
        return list;
    }

    private MediaProto.VoiceFecData createPacket() {
        MediaProto.VoiceFecData pack = new MediaProto.VoiceFecData();
        pack.rowCount = this.rows;
        pack.colCount = this.cols;
        pack.resetFlag = false;
        return pack;
    }

    /**
     * A fresh ByteBuffer is big-endian, so the high byte comes first; the short cast keeps only
     * the low 16 bits of lengths above 65535.
     */
    private static byte[] encodeLength(int val) {
        ByteBuffer dst = ByteBuffer.allocate(2);
        dst.putShort((short) val);
        dst.order(ByteOrder.BIG_ENDIAN);
        return dst.array();
    }
}
