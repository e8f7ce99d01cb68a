/*
 * Keeps three FecBlock windows so that packets from neighbouring parity grids can be collected
 * side by side. init must run before addPacket because it creates the slot array. addPacket finds
 * the grid base for each packet, forwards the packet to the matching block and returns whatever
 * parity packets that block produces.
 */
package com.lorlator.mobile.mediasdk.fec;

import java.util.List;

public final class FecBlockManager {
    private int blockCount;
    private FecBlock[] blocks;
    private int cols;
    private int rows;

    public final void init(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.blockCount = 3;
        this.blocks = new FecBlock[this.blockCount];
    }

    /**
     * Routes the packet to the block holding its sequence range; when none does,
     * an empty slot is used, or else the block with the lowest base is reused.
     */
    public final List addPacket(boolean isCompact, byte[] payload, int uid, int seq) {
        int index = -1;
        // Rounds seq/2 down to a multiple of the grid size. Example: rows 2, cols 3, seq 23 gives
        // 11 / 6 = 1, so seqBase is 6.
        int seqBase = (seq / 2) / (this.rows * this.cols);
        seqBase *= this.rows * this.cols;
        int minSeqIndex = -1;
        int minSeq = Integer.MAX_VALUE;
        int index2 = 0;
        while (index2 < this.blocks.length) {
            if (this.blocks[index2] != null) {
                if (this.blocks[index2].getSeqBase() == seqBase) {
                    return this.blocks[index2].addPacket(isCompact, payload, uid, seq);
                }
                if (this.blocks[index2].getSeqBase() < minSeq) {
                    minSeq = this.blocks[index2].getSeqBase();
                    minSeqIndex = index2;
                }
            } else if (index == -1) {
                index = index2;
            }
            index2++;
        }
        if (index != -1) {
            this.blocks[index] = new FecBlock(this.rows, this.cols, seqBase);
            return this.blocks[index].addPacket(isCompact, payload, uid, seq);
        }
        // All three slots hold other ranges, so the block with the lowest base is cleared and
        // reused, and the packets it stored are lost.
        this.blocks[minSeqIndex].reset(seqBase);
        return this.blocks[minSeqIndex].addPacket(isCompact, payload, uid, seq);
    }
}
