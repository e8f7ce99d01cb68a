/*
 * Holds up to three FecBlockDecoder blocks for one sender and chooses one by sequence. The
 * incoming seq is halved, rounded down to a multiple of rowCount times colCount, and matched
 * against each block's base. init must run before any packet is added. Both add methods refresh
 * lastActive in seconds, which FecReceiver uses to expire idle sessions.
 */
package com.lorlator.mobile.mediasdk.fec;

import com.lorlator.mobile.mediasdk.MediaProto;

import java.util.Date;
import java.util.List;

public final class FecSession {
    private FecBlockDecoder[] blocks;
    private int colCount;
    private long lastActive;
    private int rowCount;
    private int slotCount;

    public final long getLastActive() {
        return this.lastActive;
    }

    public final void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public final List addPacket(boolean isCompact, byte[] data, int seq) {
        this.lastActive = new Date().getTime() / 1000;
        int sequence = seq / 2;
        return findBlock(sequence).addPacket(isCompact, data, sequence);
    }

    /**
     * Example with 2 rows and 2 columns: seq 13 gives base 12. With no match, the first empty slot
     * gets a fresh block. When all slots are taken, a reset happens even if the new base is below
     * every one held.
     */
    private FecBlockDecoder findBlock(int seq) {
        int baseSeq = seq - seq % (this.rowCount * this.colCount);
        int minBase = Integer.MAX_VALUE;
        int oldestIndex = -1;
        int freeIndex = -1;
        for (int i = 0; i < this.slotCount; i++) {
            if (this.blocks[i] != null) {
                if (this.blocks[i].getBaseIndex() == baseSeq) {
                    return this.blocks[i];
                }
                if (this.blocks[i].getBaseIndex() < minBase) {
                    minBase = this.blocks[i].getBaseIndex();
                    oldestIndex = i;
                }
            } else if (freeIndex == -1) {
                freeIndex = i;
            }
        }
        FecBlockDecoder block;
        if (freeIndex != -1) {
            this.blocks[freeIndex] = new FecBlockDecoder(this.rowCount, this.colCount, baseSeq);
            block = this.blocks[freeIndex];
        } else {
            // no free slot: reuse the block with the lowest base index
            this.blocks[oldestIndex].resetBlock(baseSeq);
            block = this.blocks[oldestIndex];
        }
        return block;
    }

    /**
     * Emptied slots are refilled with fresh blocks by later lookups.
     */
    public final void clearBlocks() {
        for (int i = 0; i < this.blocks.length; i++) {
            this.blocks[i] = null;
        }
    }

    public final void init(int rowCount, int colCount) {
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.slotCount = 3;
        this.blocks = new FecBlockDecoder[3];
    }

    public final List addFecData(MediaProto.VoiceFecData data) {
        this.lastActive = new Date().getTime() / 1000;
        int sequence = data.seq / 2;
        return findBlock(sequence).addFecPacket(data);
    }
}
